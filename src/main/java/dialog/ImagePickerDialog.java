package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kotlin.jvm.functions.Function0;

/**
 * Asks how to pick an image for the page: take a photo, choose from the gallery, or cancel.
 */
public class ImagePickerDialog extends DialogFragment {
    /**
     * Any of these may be null; run skips a null action.
     */
    public Function0<?> onCameraSelected;
    public Function0<?> onGallerySelected;
    public Function0<?> onCancelled;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The index picks the action: 0 is camera, 1 is gallery, and 2 or any other index cancels.
        String[] choices = {"Take a photo", "Choose from gallery", "Cancel"};
        return new AlertDialog.Builder(requireContext())
                .setItems(choices, (dialog, which) ->
                        run(which == 0 ? onCameraSelected : which == 1 ? onGallerySelected : onCancelled))
                .create();
    }

    // Back or a touch outside closes the dialog as a cancel, so the page is not left waiting.
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // An item click dismisses without cancelling, so the Cancel item does not run onCancelled
        // twice.
        run(onCancelled);
    }

    private static void run(Function0<?> action) {
        if (action != null) {
            action.invoke();
        }
    }
}
