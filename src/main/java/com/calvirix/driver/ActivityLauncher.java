/*
 * Wraps an AndroidX activity-result registration so that one registered contract can be launched
 * again and again. The result callback can be given at registration, through the setter, or with
 * each launch. The constructor registers the contract and points its result handler at
 * callOnActivityResult, which forwards each result to whichever callback is stored when the result
 * arrives.
 */
package com.calvirix.driver;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

public class ActivityLauncher<Input, Result> {

    /**
     * Created once in the constructor. AndroidX expects this registration before the caller
     * reaches the STARTED state, so instances should be built while the caller is being
     * constructed or created.
     */
    private final ActivityResultLauncher<Input> launcher;
    /**
     * Read only when a result arrives, so a callback swapped in after launch still receives that
     * launch's result.
     */
    private OnActivityResult<Result> onActivityResult;

    public interface OnActivityResult<O> {
        void onActivityResult(O result);
    }

    public static <Input, Result> ActivityLauncher<Input, Result> registerForActivityResult(
            @NonNull final ActivityResultCaller caller,
            @NonNull final ActivityResultContract<Input, Result> contract,
            final OnActivityResult<Result> onActivityResult
    ) {
        return new ActivityLauncher<>(caller, contract, onActivityResult);
    }

    public static <Input, Result> ActivityLauncher<Input, Result> registerForActivityResult(
            @NonNull final ActivityResultCaller caller,
            @NonNull final ActivityResultContract<Input, Result> contract
    ) {
        return registerForActivityResult(caller, contract, null);
    }

    public static ActivityLauncher<Intent, ActivityResult> registerActivityForResult(@NonNull final ActivityResultCaller caller) {
        return registerForActivityResult(caller, new ActivityResultContracts.StartActivityForResult());
    }

    private ActivityLauncher(@NonNull ActivityResultCaller caller, @NonNull ActivityResultContract<Input, Result> contract, OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
        launcher = caller.registerForActivityResult(contract, this::callOnActivityResult);
    }

    public void setOnActivityResult(OnActivityResult<Result> onActivityResult) {
        this.onActivityResult = onActivityResult;
    }

    public void launch(Input input, OnActivityResult<Result> onActivityResult) {
        // A null callback keeps the stored one. A non-null one replaces it for this launch and for
        // all later results.
        if (onActivityResult != null)
            this.onActivityResult = onActivityResult;
        launcher.launch(input);
    }

    public void launch(Input input) {
        // Passing the stored callback back in leaves it unchanged.
        this.launch(input, onActivityResult);
    }

    private void callOnActivityResult(Result o) {
        // With no callback stored, the result is dropped.
        if (onActivityResult != null) {
            onActivityResult.onActivityResult(o);
        }
    }
}
