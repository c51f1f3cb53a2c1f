package tv.belsario.core.sendertester;

import androidx.annotation.NonNull;

import tv.belsario.utils.ICommandCallback;

/**
 * One check run for the sender test tool; reports one outcome.
 */
public interface SenderTest<T> {

    void execute(@NonNull ICommandCallback<T> callback);
}
