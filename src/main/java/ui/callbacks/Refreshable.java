package ui.callbacks;

public interface Refreshable {

    // Reloads from the first page
    default void refresh() {}

    // Asks for the next page: list adapters call it when their last row is bound
    default void loadNextPage() {}
}
