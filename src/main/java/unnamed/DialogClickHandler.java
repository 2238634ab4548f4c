/*
 * One dialog click listener whose behavior depends on an integer kind, with target cast to the
 * type that kind needs. Kind 0 stores a don't-show-again flag, and kind 1 saves the notification
 * choices from a ChoicesDialog, refreshes its pager and may reschedule alarms. Kind 3 opens
 * ImageDialog, kind 4 unchecks a switch, and kind 5 deletes the location debug logs preference.
 * Any other kind previews a sound for a myPreferenceList. For that list it reads and writes
 * selectedIndex, previewIndex, ringtone and mediaPlayer, and it registers a
 * MediaCompletionListener holding this handler.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.evvara.skyprayers.AlarmManagerBroadcastReceiver;
import com.evvara.skyprayers.ChoicesDialog;
import com.evvara.skyprayers.ImageDialog;
import com.evvara.skyprayers.MainActivity;
import com.evvara.skyprayers.PrayerScheduler;
import com.evvara.skyprayers.myPreferenceList;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick, so it must match target's runtime type or the cast there
     * throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                SharedPreferences.Editor editor = (SharedPreferences.Editor) target;
                editor.putBoolean("dontshowagain", true);
                // commit writes synchronously, so the flag is stored before the dialog goes on.
                editor.commit();
                return;
            case 1:
                ChoicesDialog dialog = (ChoicesDialog) target;
                MainActivity main = dialog.mainActivity;
                // Mode 0 is MODE_PRIVATE.
                SharedPreferences prefs = dialog.requireActivity().getSharedPreferences("MyPrefsFile", 0);
                Set<String> notif = new HashSet<>();
                // Checkbox positions 0–4 become the strings "1"–"5". For example, selected[0] and
                // selected[2] true store {"1","3"}. The selected array needs at least five
                // entries.
                for (int j = 1; j <= 5; j++) {
                    if (dialog.selected[j - 1]) {
                        notif.add("" + j);
                    }
                }
                SharedPreferences.Editor e = prefs.edit();
                e.putStringSet("notifications", notif);
                // Synchronous commit, so the new set is on disk before the pager refresh and
                // scheduling below run.
                e.commit();
                dialog.pagerFragment.pagerAdapter.notifyDataSetChanged();
                main.saveDefaultLocation();
                // Alarms are rescheduled here only when ensureNotificationPermission returns
                // false.
                if (!main.ensureNotificationPermission()) {
                    new PrayerScheduler(dialog.requireActivity()).scheduleAlarmsSafely();
                }
                return;
            case 3:
                // Kind 3 starts ImageDialog from the DelayedRunnable's activity with extra "group"
                // = 1.
                Context context = ((DelayedRunnable) target).activity;
                Intent intent = new Intent(context, ImageDialog.class);
                intent.putExtra("group", 1);
                context.startActivity(intent);
                return;
            // Kind 4 only unchecks the target switch.
            case 4:
                ((MaterialSwitch) target).setChecked(false);
                return;
            // Kind 5 removes the debug log entry asynchronously with apply.
            case 5:
                ((SharedPreferences) target).edit().remove("location_debug_logs").apply();
                return;
            default:
                // Every other kind treats target as a myPreferenceList. Index 0 plays nothing, 1
                // previews the default notification sound, and higher indices play the athan named
                // by its entry value.
                myPreferenceList preferenceList = (myPreferenceList) target;
                Context listContext = preferenceList.context;
                // The clicked row becomes the selection even when the click only stops a preview.
                preferenceList.selectedIndex = i;
                // previewIndex -1 means nothing is previewing, and 0 is treated the same way
                // because index 0 plays nothing. Clicking 3 twice starts a preview and then stops
                // it, leaving -1.
                int previewIndex = preferenceList.previewIndex;
                // Selecting the entry that is already previewing stops the preview.
                if (previewIndex != 0 && previewIndex == i) {
                    preferenceList.stopPlayback();
                    preferenceList.previewIndex = -1;
                } else {
                    // A preview of a different entry is stopped before the new one starts, so only
                    // one plays at a time.
                    if (previewIndex != 0 && previewIndex != -1) {
                        preferenceList.stopPlayback();
                        preferenceList.previewIndex = -1;
                    }
                    int selectedIndex = preferenceList.selectedIndex;
                    if (selectedIndex != 0) {
                        if (selectedIndex == 1) {
                            // The ringtone is kept on the list so a later stopPlayback call has it
                            // at hand.
                            Ringtone ringtone = RingtoneManager.getRingtone(listContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                            preferenceList.ringtone = ringtone;
                            if (ringtone != null) {
                                ringtone.play();
                            }
                        } else {
                            // If the selected entry's value resolves to no URI, the method returns
                            // before previewIndex is updated.
                            Uri athanUri = AlarmManagerBroadcastReceiver.getAthanUri(listContext, "" + preferenceList.getEntryValues()[preferenceList.selectedIndex]);
                            if (athanUri == null) {
                                return;
                            }
                            try {
                                // Attributes and data source are set before prepare, and prepare
                                // runs synchronously before start, as MediaPlayer's state order
                                // requires.
                                preferenceList.mediaPlayer = new MediaPlayer();
                                preferenceList.mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                                preferenceList.mediaPlayer.setDataSource(listContext, athanUri);
                                preferenceList.mediaPlayer.prepare();
                                preferenceList.mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));
                                preferenceList.mediaPlayer.start();
                            } catch (IllegalStateException stateException) {
                                preferenceList.stopPlayback();
                                stateException.printStackTrace();
                            } catch (IOException | IllegalArgumentException | SecurityException playbackException) {
                                preferenceList.stopPlayback();
                                playbackException.printStackTrace();
                            }
                        }
                    }
                    // Records what is now previewing. After selecting 0 it stays 0, so the next
                    // click never counts as a toggle-off.
                    preferenceList.previewIndex = preferenceList.selectedIndex;
                }
                return;
        }
    }
}
