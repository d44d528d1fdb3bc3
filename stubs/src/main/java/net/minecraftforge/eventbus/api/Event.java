// Stand-in for Forge's Event: the base of posted events, with cancellation and a result.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to cancel an uncancelable event " + getClass().getName());
        this.canceled = cancel;
    }

    public boolean hasResult() { return false; }

    public Result getResult() { return result; }

    public void setResult(Result value) { this.result = value; }
}
