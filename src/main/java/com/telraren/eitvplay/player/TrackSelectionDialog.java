/*
 * Shows the stream's audio tracks in a list dialog and, when one is tapped, pins it on the given
 * DefaultTrackSelector through a selection override. create stores the selector and the dismiss
 * listener on the fragment. onCreateDialog finds the first audio renderer with tracks, flattens
 * its groups into one row per track, and maps the tapped row back to its group and track indices.
 * hasTracks lets a caller check beforehand whether the list would have any rows.
 */
package com.telraren.eitvplay.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.telraren.eitvcloudapi.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;

import utils.ThemeUtils;

/**
 * The audio track (language) choice of the player: one line per audio track of the stream; the chosen one is
 * set on the track selector.
 */
public class TrackSelectionDialog extends DialogFragment {

    /**
     * Held only in a field, not in the fragment's arguments, so a fragment the system recreates
     * has it null.
     */
    private DefaultTrackSelector trackSelector;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Set by applyColors; while null, the Cancel button keeps its default color.
     */
    private Instance instance;

    /** Whether the stream has an audio renderer with tracks to choose from */
    public static boolean hasTracks(DefaultTrackSelector trackSelector) {
        return trackSelector != null && audioRenderer(trackSelector) >= 0;
    }

    public static TrackSelectionDialog create(DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    /**
     * Index of the first audio renderer that has at least one track group, or -1 when none has one
     * or no mapped track info exists yet.
     */
    private static int audioRenderer(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info != null) {
            for (int i = 0; i < info.getRendererCount(); i++) {
                if (info.getRendererType(i) == C.TRACK_TYPE_AUDIO && info.getTrackGroups(i).length > 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void applyColors(Instance instance) {
        this.instance = instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int renderer = trackSelector == null ? -1 : audioRenderer(trackSelector); // null: restored without its player
        TrackGroupArray groups = renderer < 0 ? TrackGroupArray.EMPTY
                : trackSelector.getCurrentMappedTrackInfo().getTrackGroups(renderer);
        List<String> names = new ArrayList<>();
        List<int[]> tracks = new ArrayList<>();
        for (int g = 0; g < groups.length; g++) {
            for (int t = 0; t < groups.get(g).length; t++) {
                Format format = groups.get(g).getFormat(t);
                // The row text is the track's label, else its language, else its 1-based position;
                // for example, two tracks with neither show as 1 and 2.
                names.add(format.label != null ? format.label : format.language != null ? format.language : String.valueOf(names.size() + 1));
                // Kept in the same order as names, so the tapped index which finds its group and
                // track pair.
                tracks.add(new int[]{g, t});
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    int[] track = tracks.get(which);
                    // The override is stored for this renderer and the groups array read above;
                    // building from buildUponParameters keeps the selector's other settings.
                    trackSelector.setParameters(trackSelector.buildUponParameters()
                            .setSelectionOverride(renderer, groups, new DefaultTrackSelector.SelectionOverride(track[0], track[1])));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The button exists only once the dialog is shown, so its color is set here, from the
        // instance's color_primary_bg and only when custom colors are on.
        dialog.setOnShowListener(d -> {
            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (instance != null && ThemeUtils.hasCustomColors() && cancel != null) {
                cancel.setTextColor(Color.parseColor(instance.instanceInfo.color_primary_bg));
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The caller's listener runs after the fragment's own dismiss handling.
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
