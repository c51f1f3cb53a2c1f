package tv.belsario.utils;

/**
 * The outcome of an asynchronous call: one onSuccess with its result, or one onFailure.
 */
public interface ICommandCallback<T> {

    void onSuccess(T result);

    void onFailure(BelsarioError error);
}
