package dialogs;

// Callback for text entry
public interface TextInputCallback {
    void onTextEntered(String text);
}
