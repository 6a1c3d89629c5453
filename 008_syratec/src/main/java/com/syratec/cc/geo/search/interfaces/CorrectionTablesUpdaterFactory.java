/*
 * Hands out a CorrectionTablesUpdater that passes each add, update or delete straight to the
 * matching static method of GeoCorrTablesUpdater, giving it the same JDBC Statement every time.
 * Each operation is wrapped in a Callable and run at once by call(), which turns any checked
 * exception into an unchecked one, so callers of the interface handle no checked exceptions. The
 * updater keeps no state besides the statement and never closes it, so the caller keeps ownership
 * of that statement and of its connection.
 */
package com.syratec.cc.geo.search.interfaces;

import com.syratec.cc.geo.sql.GeoCorrTablesUpdater;
import com.google.common.base.Throwables;

import java.sql.Statement;
import java.util.concurrent.Callable;

public class CorrectionTablesUpdaterFactory {
    private static final class CorrectionTablesUpdaterImpl
            implements CorrectionTablesUpdater {
        /**
         * Shared by every operation on this instance and passed through unchanged; nothing here
         * checks it for null.
         */
        private final Statement stmt;

        /**
         * A typed null that each Callable returns, since Callable<Void> has to return a value and
         * null is the only Void value.
         */
        private static final Void NOTHING = null;

        private CorrectionTablesUpdaterImpl(final Statement stmt) {
            this.stmt = stmt;
        }

        @Override
        public void addPhoneTz(final long id, final String e164PhonePrefix, final long tzId) {
            // The diamond on this anonymous class infers Callable<Void> from the parameter of
            // call(). Every operation below follows the same pattern and differs only in which
            // GeoCorrTablesUpdater method it calls and with what arguments.
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.addPhoneTz(id, e164PhonePrefix, tzId, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void updatePhoneTz(final long id, final String newE164PhonePrefix, final long newTzId) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.updatePhoneTz(id, newE164PhonePrefix, newTzId, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void deletePhoneTz(final long id) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.deletePhoneTz(id, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void addRegionTz(final long id, final String region, final long tzId) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.addRegionTz(id, region, tzId, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void updateRegionTz(final long id, final String newRegion, final long newTzId) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.updateRegionTz(id, newRegion, newTzId, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void deleteRegionTz(final long id) {
            // The Callable runs right away on the calling thread inside call(), so the delete is
            // done, or has thrown, before this method returns.
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.deleteRegionTz(id, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void addPostcodeTz(final long id, final String postcode, final long tzId) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.addPostcodeTz(id, postcode, tzId, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void updatePostcodeTz(final long id, final String newPostcode, final long newTzId) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.updatePostcodeTz(id, newPostcode, newTzId, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void deletePostcodeTz(final long id) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.deletePostcodeTz(id, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void addPostcodeRegion(final long id, final String postcode, final String region) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.addPostcodeRegion(id, postcode, region, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void updatePostcodeRegion(final long id, final String newPostcode, final String newRegion) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.updatePostcodeRegion(id, newPostcode, newRegion, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void deletePostcodeRegion(final long id) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.deletePostcodeRegion(id, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void addPhoneRegion(final long id, final String e164PhonePrefix, final String region) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.addPhoneRegion(id, e164PhonePrefix, region, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void updatePhoneRegion(final long id, final String newE164PhonePrefix, final String newRegion) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.updatePhoneRegion(id, newE164PhonePrefix, newRegion, stmt);
                    return NOTHING;
                }
            });
        }

        @Override
        public void deletePhoneRegion(final long id) {
            call(new Callable<>() {
                public Void call() throws Exception {
                    GeoCorrTablesUpdater.deletePhoneRegion(id, stmt);
                    return NOTHING;
                }
            });
        }

        /**
         * Runs the callable on the calling thread. Throwables.propagate rethrows a
         * RuntimeException as it is and wraps any other exception in a RuntimeException with the
         * original as its cause. An Error is not caught by this block and passes through
         * untouched.
         */
        private static void call(final Callable<Void> callable) {
            try {
                callable.call();
            } catch (final Exception ex) {
                throw Throwables.propagate(ex);
            }
        }
    }

    /**
     * Returns a new updater bound to stmt on each call; the statement is neither checked nor
     * opened here, so it must be ready before the first operation.
     */
    public static CorrectionTablesUpdater create(final Statement stmt) {
        return new CorrectionTablesUpdaterImpl(stmt);
    }
}
