/*
 * Holds per-call state shared by Share and the chooser receiver: closed flips at most once, and
 * target holds the result sink until it has answered.
 */
package app.share;

import channel.ResultSink;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One share call: its result answers once, with the chosen target or with the failure.
 */
public final class ShareSession {
    public final AtomicBoolean closed = new AtomicBoolean(false);
    public ResultSink target;

    public ShareSession(ResultSink target) {
        this.target = target;
    }
}
