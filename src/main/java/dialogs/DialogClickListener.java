/*
 * Reads the saved File from task.first and a Context from task.second, so for mode 0 the
 * TaskRunnable must hold those types in that order or the casts throw. The button pressed is
 * ignored; mode alone decides, and any mode but 0 only closes the dialog.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.FileProvider;

import app.tasks.TaskRunnable;

import java.io.File;

// The file-saved dialog: 0 opens the file with another app, 1 closes the dialog.
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final TaskRunnable task;
    public final int mode;

    public DialogClickListener(TaskRunnable task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 0) {
            Context context = (Context) task.second;
            Intent view = new Intent(Intent.ACTION_VIEW,
                    FileProvider.getUriForFile(context, context.getPackageName(), (File) task.first));
            // The read grant lets the receiving app open the content URI.
            context.startActivity(view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        }
    }
}
