package com.syratec.cc.ui.agent.model.command;

import com.syratec.util.Logger;

import java.util.LinkedList;

/**
 * Runs the queued commands of the agent model one after another on its own thread. A command may
 * put the commands that follow from it first, so they run before anything queued later.
 */
public class CommandQueue {

    private static final Logger LOG = new Logger(CommandQueue.class);

    private final LinkedList<QueuedCommand> commands = new LinkedList<QueuedCommand>();
    private final Object owner;
    /**
     * Guarded by this, like the command list.
     */
    private Thread thread;

    public CommandQueue(Object owner) {
        this.owner = owner;
    }

    public synchronized void add(QueuedCommand command) {
        commands.addLast(command);
        wake();
    }

    /**
     * Two addFirst calls run in reverse order: the later one runs first.
     */
    public synchronized void addFirst(QueuedCommand command) {
        commands.addFirst(command);
        wake();
    }

    /** Drops the commands not run yet. */
    public synchronized void clear() {
        // A command already taken from the queue still runs to its end.
        commands.clear();
    }

    public synchronized int size() {
        return commands.size();
    }

    private void wake() {
        // The thread starts on the first add, and again if the previous one ended after an
        // interrupt.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new Runnable() {
                public void run() {
                    loop();
                }
            }, "Command queue of " + owner.getClass().getSimpleName());
            thread.setDaemon(true);
            thread.start();
        }
        // Wakes the loop if it waits for a command.
        notifyAll();
    }

    private void loop() {
        while (true) {
            QueuedCommand command;
            // The command is taken under the lock but run outside it, so commands, even the
            // running one, can add more meanwhile.
            synchronized (this) {
                while (commands.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting ends the thread. Commands already queued wait
                        // until the next add starts a new thread.
                        thread = null;
                        return;
                    }
                }
                command = commands.removeFirst();
            }
            LOG.debug("executing " + command);
            try {
                command.execute();
            } catch (RuntimeException e) {
                LOG.error("command " + command + " failed", e);
            }
        }
    }
}
