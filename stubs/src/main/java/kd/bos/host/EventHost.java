/*
 * Stand-in for the host platform's business-event service: it delivers an event to each plugin class
 * subscribed to its event number in the classpath files events.properties
 * ("<event number>=<plugin class>[,<plugin class>...]"), and keeps each event it was given.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.exception.KDBizException;

public final class EventHost {
    private static final List<KDBizEvent> PUBLISHED = new CopyOnWriteArrayList<>();

    private EventHost() {
    }

    /** The events published so far, in order. */
    public static List<KDBizEvent> published() {
        return PUBLISHED;
    }

    /** Delivers the event to every subscribed plugin and returns what each returned, in order. */
    public static List<Object> publish(KDBizEvent event) {
        PUBLISHED.add(event);
        List<Object> results = new ArrayList<>();
        for (String className : subscribers(event.getEventNumber())) {
            try {
                IEventServicePlugin plugin = (IEventServicePlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                results.add(plugin.handleEvent(event));
            } catch (ReflectiveOperationException e) {
                throw new KDBizException(e, new kd.bos.exception.ErrorCode("", "Cannot create event plugin " + className));
            }
        }
        return results;
    }

    /** The plugin classes subscribed to the event number. */
    private static List<String> subscribers(String eventNumber) {
        List<String> classes = new ArrayList<>();
        try {
            Enumeration<URL> files = EventHost.class.getClassLoader().getResources("events.properties");
            while (files.hasMoreElements()) {
                Properties subscriptions = new Properties();
                try (InputStream in = files.nextElement().openStream()) {
                    subscriptions.load(in);
                }
                String value = subscriptions.getProperty(eventNumber);
                if (value != null) {
                    for (String className : value.split(",")) {
                        classes.add(className.trim());
                    }
                }
            }
        } catch (IOException e) {
            throw new KDBizException("Cannot read events.properties: " + e.getMessage());
        }
        return classes;
    }
}
