// Stand-in for the servers the app talks to: the fleet service (/api/), the address suggestions (/address/)
// and the sign-in gateway (/gate/), on this machine only.
package com.sysabex.stub;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {
    /** Login tokens the gateway issued; the fleet service's registration accepts only these. */
    public static final Set<String> loginTokens = ConcurrentHashMap.newKeySet();

    final HttpServer server;
    final FleetService fleet = new FleetService(this);

    StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", fleet);
        server.createContext("/address/", new FleetService(this));
        server.createContext("/gate/", new GateService(this));
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    /** The base URL of a path, e.g. url("/api/"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The device ids the fleet service sends push messages to. */
    public Set<String> pushDevices() {
        synchronized (fleet) {
            return new HashSet<>(fleet.pushDevices);
        }
    }

    /** The alarm the fleet service keeps for a vehicle (its latitude, longitude and distance), or null. */
    public ObjectNode alarm(long mobile, String alarmType) {
        synchronized (fleet) {
            ObjectNode alarm = fleet.alarms.get(mobile + " " + alarmType);
            return alarm == null ? null : alarm.deepCopy();
        }
    }

    /** Sets the oldest app version the fleet service still serves. */
    public void minVersion(String version) {
        synchronized (fleet) {
            ((ObjectNode) fleet.seed).put("minVersion", version);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server on " + s.url("/"));
    }
}
