// Stand-in for the fleet service and its address suggestions (see StubServer).
package com.sysabex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

class FleetService implements HttpHandler {
    final StubServer server;

    FleetService(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
