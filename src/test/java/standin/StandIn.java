package standin;

/** The one stand-in server of a test JVM, on port 443 (the manifest's hosts point there). */
public final class StandIn {
    private static StandInServer server;
    private static Runnable stop;

    private StandIn() {
    }

    public static synchronized StandInServer server() {
        // Test classes in another Robolectric sandbox load their own copy of this class: the one
        // that last started a server holds the port; the others stop it and start their own.
        Object current = System.getProperties().get("standin.stop");
        if (server == null || current != stop) {
            if (current instanceof Runnable) {
                ((Runnable) current).run();
            }
            server = StandInServer.start(443);
            stop = server::stop;
            System.getProperties().put("standin.stop", stop);
        }
        return server;
    }
}
