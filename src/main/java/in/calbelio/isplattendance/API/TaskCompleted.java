/*
 * Callback receiving a server reply string and its source tag.
 */
package in.calbelio.isplattendance.API;

public interface TaskCompleted {
        void onTaskComplete(String result, String Source);
    }
