package com.app.selmeren;

/**
 * The end of the app's process (Runtime.exit, as PerformLogoutJobService ends it after a logout),
 * which under Robolectric would end the test's JVM: while {@link #trap} runs, an exit is refused
 * with a SecurityException at the call and only recorded, as the system would see the process go.
 */
public final class ProcessExit {

    /** Something that may end the process. */
    public interface Run {
        void run() throws Exception;
    }

    private static volatile boolean happened;

    private ProcessExit() {
    }

    public static boolean happened() {
        return happened;
    }

    @SuppressWarnings("removal")
    public static void trap(Run run) throws Exception {
        happened = false;
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                happened = true;
                throw new SecurityException("the app's process ended (exit " + status + ")");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
                // Everything else is allowed, as without a security manager.
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }
        });
        try {
            run.run();
        } finally {
            // An exit still to come (the run failed before it) must not end the test JVM later.
            if (happened) {
                System.setSecurityManager(before);
            }
        }
    }
}
