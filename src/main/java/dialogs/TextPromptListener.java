package dialogs;

public interface TextPromptListener {

    /** O PIN do controle parental foi aceito pelo servidor */
    void onParentalControlUnblocked();
}
