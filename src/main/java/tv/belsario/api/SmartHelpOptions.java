package tv.belsario.api;

/**
 * Options for smartHelp. enabledSubflows is a bit set: 4 cast introduction, 8 smart install.
 */
public class SmartHelpOptions {

    public int enabledSubflows;
}
