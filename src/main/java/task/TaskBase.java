/*
 * Abstract base that keeps the view passed in at construction as a final field.
 */
package task;

/**
 * Base of the request handlers: keeps the screen the results are handed to.
 */
public abstract class TaskBase {
    public final Object view;

    protected TaskBase(int kind, Object view) {
        this.view = view;
    }
}
