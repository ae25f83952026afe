/*
 * Shows the fragment layout, inflated without attaching it to the container so the fragment
 * manager can add the view itself.
 */
package ir.ZalleTec.chat.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ir.ZalleTec.chat.R;

public class fragment extends Fragment {

    View root;
    Context context;

    public fragment() {
        // the system re-creates a fragment through this one
    }

    /**
     * Only stores the context; when the system recreates the fragment it uses the empty
     * constructor, so context stays null.
     */
    public fragment(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment, container, false);

        return root;
    }
}
