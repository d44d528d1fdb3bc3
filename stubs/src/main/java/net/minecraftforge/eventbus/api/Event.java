// Stand-in for Forge's Event: the base of posted events, with cancellation and a result.
package net.minecraftforge.eventbus.api;

public class Event {
    /**
     * Forge's Result also has ALLOW.
     */
    public enum Result { DENY, DEFAULT }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCancelable() { return false; }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException(getClass().getName() + " cannot be canceled");
        this.canceled = cancel;
    }

    public boolean hasResult() { return false; }

    public Result getResult() { return result; }

    public void setResult(Result value) { this.result = value; }
}
