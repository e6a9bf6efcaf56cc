// Stand-in of a library's value consumer: the accept ActionRunnable kind 5 calls.
package consumer;

public interface Receiver<T> {
    void accept(T value);
}
