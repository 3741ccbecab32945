package achievement;

public interface AccountActionListener {

    // The server removed the user's account
    void onAccountDeleted();
}
