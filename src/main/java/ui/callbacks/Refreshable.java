package ui.callbacks;

public interface Refreshable {

    void refresh();
}
