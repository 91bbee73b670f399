// Stand-in for the Instamojo payment SDK's result listener (not served by any registry here).
package instamojo.library;

public interface InstapayListener {

    void onSuccess(String response);

    void onFailure(int code, String reason);
}
