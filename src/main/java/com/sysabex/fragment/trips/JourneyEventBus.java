/*
 * A process-wide singleton wrapping one events.EventSubject. The begin, end and update calls all
 * publish their object to that same subject, so a subscriber from getOnJourneyEvent receives every
 * kind and must tell them apart by type.
 */
package com.sysabex.fragment.trips;

public class JourneyEventBus {

    private events.EventSubject subject;
    private static final JourneyEventBus journeyEventBus = new JourneyEventBus();

    public static synchronized JourneyEventBus getInstance() {
        return journeyEventBus;
    }

    private JourneyEventBus() {
        subject = new events.EventSubject();
    }

    public events.EventSubject getOnJourneyEvent() {
        return subject;
    }

    public void setOnJourneyBegin(Object event) {
        subject.publish(event);
    }

    public void setOnJourneyEnd(Object event) {
        subject.publish(event);
    }

    public void setOnJourneyUpdate(Object event) {
        subject.publish(event);
    }
}
