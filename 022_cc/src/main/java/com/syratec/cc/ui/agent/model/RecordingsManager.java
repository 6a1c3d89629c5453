/*
 * Keeps a local list of the agent's personal voicemails in step with the server. Pages are fetched
 * after the last held item, and edit, remove and transfer requests patch the list and refresh the
 * counts. Topic messages insert or drop items as they arrive. Every server call runs in a Request
 * command passed to execute, whose exceptions become ErrorCause failures for the caller's
 * RequestListener. Recordings are copied to temporary files, and a greeting is streamed up block
 * by block before the upload is committed. Each change to the list ends with a notifier()
 * callback.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.jms.AgentTopic;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.utils.RemoteBlockFileUtil;
import com.syratec.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The agent's personal voicemails (loaded a page at a time, newest first), their counts, the
 * recordings to listen to and the agent's greeting.
 */
public class RecordingsManager extends BaseManager<RecordingsListener, RecordingsErrorListener> {

    /** Which part of the personal voicemails to load: the first page again, or the next one. */
    public enum LoadOption {
        /**
         * Clears the list and reloads it from the newest voicemail.
         */
        FIRST_PART,
        /**
         * Appends the page after the last held voicemail; on an empty list it acts like
         * FIRST_PART.
         */
        MORE
    }

    /** The bit of a voicemail's flags telling that the agent has not listened to it yet. */
    static final int NEW_FLAG = 18;

    /**
     * The page length asked of the server; a page shorter than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 50;

    /**
     * Single calls are synchronized, but reads that span several calls and iteration still lock
     * the list explicitly.
     */
    private final List<VoicemailValue> personalVoicemails = Collections.synchronizedList(new ArrayList<VoicemailValue>());
    private volatile boolean allLoaded;
    /**
     * The totals come from the server through updateCounts, not from the list size, so they stay
     * right while only some pages are loaded.
     */
    private volatile int totalCount;
    private volatile int newCount;

    RecordingsManager(AgentConnection connection) {
        super(connection, RecordingsManager.class.getName(), RecordingsListener.class, RecordingsErrorListener.class);
    }

    /**
     * The base for each server request here. A subclass puts the remote work in call(), and
     * doProcess turns its exceptions into a failure with a cause instead of letting them escape.
     */
    private abstract class Request<T> extends BaseRequestCommand<T> {

        Request(String name, RequestListener<T> listener) {
            super(RecordingsManager.this.log, name, listener);
        }

        @Override
        protected T doProcess() {
            // A missing file maps to FINDER, an RMI RemoteException to REMOTE and anything else to
            // GENERAL; the command then returns null.
            try {
                return call();
            } catch (FileNotFoundException e) {
                failed(ErrorCause.FINDER, e);
            } catch (Exception e) {
                failed(e instanceof java.rmi.RemoteException ? ErrorCause.REMOTE : ErrorCause.GENERAL, e);
            }
            return null;
        }

        abstract T call() throws Exception;
    }

    public List<VoicemailValue> getPersonalVoicemails() {
        synchronized (personalVoicemails) {
            // Returns a copy taken under the lock, so callers can iterate it while requests change
            // the list.
            return new ArrayList<VoicemailValue>(personalVoicemails);
        }
    }

    public boolean areAllPersonalVoicemailsLoaded() {
        return allLoaded;
    }

    public int getTotalPersonalVoicemailCount() {
        return totalCount;
    }

    public int getNewPersonalVoicemailCount() {
        return newCount;
    }

    /** Loads the first page of the personal voicemails again, or the page after the loaded ones. */
    public void loadPersonalVoicemails(final LoadOption option) {
        execute(new Request<Object>("loadPersonalVoicemails", new RequestListener<Object>() {
            public void done(Object value) {
            }

            public void failed(ErrorCause cause, Throwable details) {
                errorNotifier().recordingLoadFailed(cause, details);
            }
        }) {
            Object call() throws Exception {
                Selector<VoicemailField> selector = Selector.newInstance(PAGE_SIZE, VoicemailField.CREATED, false);
                VoicemailValue last = null;
                if (option == LoadOption.MORE) {
                    synchronized (personalVoicemails) {
                        // The last held item becomes the cursor for MORE.
                        last = personalVoicemails.isEmpty() ? null : personalVoicemails.get(personalVoicemails.size() - 1);
                    }
                }
                if (last != null) {
                    // The next page is located by the last item's creation time and id, not by a
                    // count of the items held.
                    selector = selector.nextPage(last.getCreated(), last.getId());
                }
                List<VoicemailValue> page = getAgentSession().getPersonalVoicemails(selector);
                if (page == null) {
                    // A null page is treated as empty, which also marks the list as fully loaded.
                    page = Collections.emptyList();
                }
                // Clearing only after the fetch keeps the old list in place if the server call
                // throws.
                if (last == null) {
                    personalVoicemails.clear();
                }
                personalVoicemails.addAll(page);
                // Example: a page of 50 items means more may exist, while 37 means the end was
                // reached. An exactly full last page leaves allLoaded false until a further MORE
                // returns fewer.
                allLoaded = page.size() < PAGE_SIZE;
                // If counting throws here, the page is already added but listeners are not told;
                // the Request reports the failure instead.
                updateCounts();
                notifier().personalVoicemailsChanged();
                return null;
            }
        });
    }

    private void updateCounts() throws Exception {
        Pair<Integer, Integer> count = getAgentSession().getPersonalVoicemailCount();
        // A null result leaves both counts as they were, and a null half counts as 0.
        if (count != null) {
            totalCount = count.first == null ? 0 : count.first;
            newCount = count.second == null ? 0 : count.second;
        }
    }

    /**
     * Swaps every entry carrying the same id for the server's fresh copy; a voicemail outside the
     * loaded pages is ignored.
     */
    private void replace(VoicemailValue voicemail) {
        synchronized (personalVoicemails) {
            for (int i = 0; i < personalVoicemails.size(); i++) {
                if (personalVoicemails.get(i).getId().equals(voicemail.getId())) {
                    personalVoicemails.set(i, voicemail);
                }
            }
        }
    }

    /**
     * Removes every entry with that id, through the iterator so that deleting inside the loop does
     * not fail.
     */
    private void remove(long voicemailId) {
        synchronized (personalVoicemails) {
            for (Iterator<VoicemailValue> i = personalVoicemails.iterator(); i.hasNext(); ) {
                if (i.next().getId().longValue() == voicemailId) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Clearing the new flag changes the new count, so the counts are refreshed here;
     * updatePersonalVoicemail does not refresh them.
     */
    public void clearPersonalVoicemailNewFlag(final Long voicemailId) {
        execute(new Request<Object>("clearPersonalVoicemailNewFlag", new VoicemailUpdateListener()) {
            Object call() throws Exception {
                VoicemailValue value = getAgentSession().clearPersonalVoicemailNewFlag(voicemailId);
                if (value != null) {
                    replace(value);
                }
                updateCounts();
                notifier().personalVoicemailsChanged();
                return null;
            }
        });
    }

    public void updatePersonalVoicemail(final Long voicemailId, final String number, final String description) {
        execute(new Request<Object>("updatePersonalVoicemail", new VoicemailUpdateListener()) {
            Object call() throws Exception {
                VoicemailValue value = getAgentSession().updatePersonalVoicemail(voicemailId, number, description);
                if (value != null) {
                    replace(value);
                }
                notifier().personalVoicemailsChanged();
                return null;
            }
        });
    }

    public void removePersonalVoicemail(final Long voicemailId, RequestListener<Object> listener) {
        execute(new Request<Object>("removePersonalVoicemail", listener) {
            Object call() throws Exception {
                // Removal on the server comes first; the local entry goes only if that call did
                // not throw.
                getAgentSession().removePersonalVoicemail(voicemailId);
                remove(voicemailId);
                updateCounts();
                notifier().personalVoicemailRemoved(voicemailId);
                return null;
            }
        });
    }

    public void transferPersonalVoicemail(final Long voicemailId, final Address destination, RequestListener<Object> listener) {
        execute(new Request<Object>("transferPersonalVoicemail", listener) {
            Object call() throws Exception {
                // A transferred voicemail leaves the agent's list just as a removed one does.
                getAgentSession().transferPersonalVoicemail(voicemailId, destination);
                remove(voicemailId);
                updateCounts();
                notifier().personalVoicemailRemoved(voicemailId);
                return null;
            }
        });
    }

    /**
     * Shared by the flag and edit requests: success needs no action, and failures go to
     * voicemailUpdateFailed.
     */
    private class VoicemailUpdateListener implements RequestListener<Object> {
        public void done(Object value) {
        }

        public void failed(ErrorCause cause, Throwable details) {
            errorNotifier().voicemailUpdateFailed(cause, details);
        }
    }

    /** Downloads a recording of a personal voicemail to a temporary file. */
    public void downloadPersonalRecording(Long voicemailId, Long recordingId, RequestListener<File> listener) {
        download(recordingId, listener);
    }

    /** Downloads a recording of a skill voicemail to a temporary file. */
    public void downloadSkillRecording(Long recordingId, RequestListener<File> listener) {
        download(recordingId, listener);
    }

    private void download(final Long recordingId, RequestListener<File> listener) {
        execute(new Request<File>("downloadRecording", listener) {
            File call() throws Exception {
                RemoteBlockFile remote = getAgentSession().getRecording(recordingId);
                // A null recording becomes a FileNotFoundException, which Request maps to
                // ErrorCause.FINDER.
                if (remote == null) {
                    throw new FileNotFoundException("recording " + recordingId);
                }
                return toTemporaryFile(remote, "recording" + recordingId);
            }
        });
    }

    /** Copies the remote file to a temporary file that is deleted when the desktop exits. */
    static File toTemporaryFile(RemoteBlockFile remote, String prefix) throws Exception {
        String extension = remote.getExtension();
        // Example: an extension of "wav" or ".wav" gives the suffix ".wav", and a null or empty
        // one gives ".tmp"; the prefix gets an underscore, as in "recording42_".
        File file = File.createTempFile(prefix + "_", extension == null || extension.isEmpty() ? ".tmp"
                : (extension.startsWith(".") ? extension : "." + extension));
        // The file is removed when the JVM exits, not when the caller is done with it.
        file.deleteOnExit();
        OutputStream out = new FileOutputStream(file);
        try {
            RemoteBlockFileUtil.copyRemoteBlockFile(remote, out);
        } finally {
            out.close();
            remote.close();
        }
        return file;
    }

    /** Makes the file the agent's greeting. */
    public void uploadGreeting(final File file, RequestListener<File> listener) {
        execute(new Request<File>("uploadGreeting", listener) {
            File call() throws Exception {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // Only the text after the last dot is sent: "hello.wav" sends "wav", and a name
                // with no dot sends an empty string.
                UploadFile upload = getAgentSession().uploadGreeting(dot < 0 ? "" : name.substring(dot + 1));
                try {
                    RemoteBlockFile remote = upload.getUploadInterface();
                    InputStream in = new FileInputStream(file);
                    try {
                        // Reads chunks of the remote block size and writes each at its running
                        // byte offset. Example: a block size of 4096 and a 10000-byte file give
                        // puts at 0, 4096 and 8192, the last one with 1808 bytes.
                        byte[] block = new byte[remote.getBlockSize()];
                        long offset = 0;
                        int read;
                        while ((read = in.read(block)) > 0) {
                            // A short read is trimmed to a copy, so the remote side never receives
                            // leftover bytes from the previous chunk.
                            byte[] part = read == block.length ? block : java.util.Arrays.copyOf(block, read);
                            remote.putBlock(offset, part);
                            offset += read;
                        }
                    } finally {
                        in.close();
                        remote.close();
                    }
                    // The upload is committed only after every block was written and both ends
                    // were closed.
                    upload.execute();
                    return file;
                } catch (Exception e) {
                    // Any failure, including one in execute, tells the server the upload failed
                    // before the exception is rethrown to Request.
                    upload.uploadFailed();
                    throw e;
                }
            }
        });
    }

    /** Goes back to the default greeting. */
    public void resetGreeting(RequestListener<Object> listener) {
        execute(new Request<Object>("resetGreeting", listener) {
            Object call() throws Exception {
                getAgentSession().resetGreeting();
                return null;
            }
        });
    }

    @Override
    void startWork() {
        // Work starts with the newest page, replacing anything held.
        loadPersonalVoicemails(LoadOption.FIRST_PART);
    }

    @Override
    protected Runnable getMessageCommand(int messageCode, Message message, final Object body) throws JMSException {
        // Returns the action to run for a topic message, or null for codes this manager does not
        // handle.
        switch (messageCode) {
            case AgentTopic.NEW_VOICEMAIL:
                return new Runnable() {
                    public void run() {
                        VoicemailValue voicemail = (VoicemailValue) body;
                        // A new voicemail goes to the head, matching the newest-first order; it is
                        // added without checking whether it is already present.
                        personalVoicemails.add(0, voicemail);
                        try {
                            // No request listener exists to report a failure here, so it is only
                            // logged, and listeners are still notified.
                            updateCounts();
                        } catch (Exception e) {
                            log.warn("cannot count the voicemails", e);
                        }
                        notifier().personalVoicemailAdded(voicemail);
                        notifier().personalVoicemailsChanged();
                    }
                };
            case AgentTopic.VOICEMAIL_REVOKED: {
                // The id is read now rather than inside run(), so a JMSException is thrown from
                // this method, as its signature allows.
                final long voicemailId = message.getLongProperty("voicemailId");
                return new Runnable() {
                    public void run() {
                        remove(voicemailId);
                        try {
                            updateCounts();
                        } catch (Exception e) {
                            log.warn("cannot count the voicemails", e);
                        }
                        notifier().personalVoicemailRemoved(voicemailId);
                        notifier().personalVoicemailsChanged();
                    }
                };
            }
            default:
                return null;
        }
    }
}
