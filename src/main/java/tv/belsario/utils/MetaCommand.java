package tv.belsario.utils;

/**
 * Runs another command as its action: the wrapped command's timeout bounds each attempt, while
 * this command's timeout and retries bound the whole. Cancelling or timing out cancels it too.
 */
public class MetaCommand<T> extends Command<T> {

    private final Command<T> mCommand;

    public MetaCommand(Command<T> command) {
        mCommand = command;
    }

    @Override
    protected void action(ICommandCallback<T> callback) {
        mCommand.execute(callback);
    }

    @Override
    protected void onStop() {
        mCommand.cancel();
    }
}
