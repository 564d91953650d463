package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzay extends RemoteMediaPlayer.zzb {
    private GoogleApiClient zzeya;
    private int zzeyr;
    private JSONObject zzeyh;
    private RemoteMediaPlayer zzexz;

    zzay(RemoteMediaPlayer remotePlayer, GoogleApiClient client, int itemId, GoogleApiClient apiClient, JSONObject customData) {
        this.zzexz = remotePlayer;
        this.zzeyr = itemId;
        this.zzeya = apiClient;
        this.zzeyh = customData;
        super(client);
    }

    @Override
    protected final void zza(zzbdp clientImpl) {
        synchronized (this.zzexz.mLock) {
            // Item is not in the queue: nothing to remove
            if (this.zzexz.zzbc(this.zzeyr) == -1) {
                ((BasePendingResult) this).setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(0)));
                return;
            }
            this.zzexz.zzexu.zzb(this.zzeya);
            try {
                this.zzexz.zzext.zza(this.zzezb, new int[]{this.zzeyr}, this.zzeyh);
            } catch (IllegalStateException | zzbel e) {
                ((BasePendingResult) this).setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2100)));
            } finally {
                this.zzexz.zzexu.zzb(null);
            }
        }
    }
}
