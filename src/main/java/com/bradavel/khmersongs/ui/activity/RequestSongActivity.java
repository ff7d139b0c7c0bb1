/*
 * Collects a song request (title, singer name, description) from a data-bound form and sends it to
 * the server. The save button runs validation and only then submits. During submission the button
 * stays disabled until the request either succeeds or fails, so a second tap cannot send a
 * duplicate. The fields are cleared only on success, so on failure the user's input stays in the
 * form.
 */
package com.bradavel.khmersongs.ui.activity;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bradavel.khmersongs.R;
import com.bradavel.khmersongs.databinding.ActivityRequestSongBinding;
import com.bradavel.khmersongs.services.client.RequestSong;
import com.bradavel.khmersongs.services.server.ResponseCallback;

public class RequestSongActivity extends AppCompatActivity {

    private ActivityRequestSongBinding mBinding;
    /**
     * Submits only when every field is non-empty.
     */
    private View.OnClickListener onSaveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isValidForm()) {
                submitRequest();
            }
        }
    };

    /**
     * Runs only after a successful submit, resetting all three fields so the form is ready for
     * another request.
     */
    private void clearToDefault() {
        mBinding.edtTitle.setText("");
        mBinding.edtSingerName.setText("");
        mBinding.edtDescription.setText("");
    }

    /**
     * Puts an error on the description field when it is null or empty and returns false; otherwise
     * it leaves the field as it is and returns true.
     */
    private boolean isValidDescription() {
        boolean isValid = true;
        String description = mBinding.edtDescription.getText().toString();
        if (TextUtils.isEmpty(description)) {
            isValid = false;
            mBinding.edtDescription.setError("Enter Description");
        }
        return isValid;
    }

    private boolean isValidForm() {
        // The && chain stops at the first empty field, so only that field shows an error: with
        // title and singer both empty, only the title gets "Enter title".
        return isValidTitle() && isValidSingerName() && isValidDescription();
    }

    private boolean isValidSingerName() {
        boolean isValid = true;
        String singerName = mBinding.edtSingerName.getText().toString();
        if (TextUtils.isEmpty(singerName)) {
            isValid = false;
            mBinding.edtSingerName.setError("Enter Singer Name");
        }
        return isValid;
    }

    private boolean isValidTitle() {
        boolean isValid = true;
        String title = mBinding.edtTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            isValid = false;
            mBinding.edtTitle.setError("Enter title");
        }
        return isValid;
    }

    private void submitRequest() {
        // Disabled before sending and re-enabled in both callbacks, so one tap gives at most one
        // request in flight.
        mBinding.btnSave.setEnabled(false);
        RequestSong requestSong = new RequestSong(this);
        requestSong.setMusic_title(mBinding.edtTitle.getText().toString());
        requestSong.setSinger_name(mBinding.edtSingerName.getText().toString());
        requestSong.setDescription(mBinding.edtDescription.getText().toString());
        requestSong.setOnResponseCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(RequestSongActivity.this, "Request Song, Success", Toast.LENGTH_LONG).show();
                clearToDefault();
                mBinding.btnSave.setEnabled(true);
            }

            @Override
            public void onError(VolleyError e) {
                // On failure the form is left unchanged so the user can submit again; no message
                // is shown.
                mBinding.btnSave.setEnabled(true);
            }
        });
        requestSong.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_request_song);
        // Shows the up arrow, which onOptionsItemSelected maps to back navigation.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.label_request_song));
        mBinding.btnSave.setOnClickListener(onSaveClickListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
