/* Stand-in for com.firebase:firebase-jobdispatcher (not served by any registry): a job description,
 * made with FirebaseJobDispatcher.newJobBuilder(). */
package com.firebase.jobdispatcher;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * One job: its tag, the JobService class that runs it, when it is due, its constraints and extras.
 */
public final class Job implements JobParameters {

    private final String tag;
    private final Class<? extends JobService> service;
    private final boolean recurring;
    private final Trigger trigger;
    private final int constraints;
    private final Bundle extras;

    private Job(Builder builder) {
        tag = builder.tag;
        service = builder.service;
        recurring = builder.recurring;
        trigger = builder.trigger;
        constraints = builder.constraints;
        extras = builder.extras;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    String getTag() {
        return tag;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    Trigger getTrigger() {
        return trigger;
    }

    boolean hasConstraint(int constraint) {
        return (constraints & constraint) != 0;
    }

    /**
     * Builds a Job. Tag and service are required; the trigger defaults to Trigger.NOW.
     */
    public static final class Builder {
        private String tag;
        private Class<? extends JobService> service;
        private boolean recurring;
        private Trigger trigger = Trigger.NOW;
        private int constraints;
        private Bundle extras;

        Builder() {
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder addConstraint(int constraint) {
            constraints |= constraint;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Checks the job and builds it. A recurring job needs a repeating window, which
         * Trigger.NOW is not, so recurring jobs are refused.
         */
        public Job build() {
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException("A job needs a tag");
            }
            if (service == null) {
                throw new IllegalArgumentException("A job needs a JobService class");
            }
            if (recurring) {
                throw new IllegalArgumentException("Trigger.NOW cannot be used for a recurring job");
            }
            return new Job(this);
        }
    }
}
