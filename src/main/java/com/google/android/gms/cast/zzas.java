package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.zzbdp;
import com.google.android.gms.internal.zzbel;

import org.json.JSONObject;

final class zzas extends RemoteMediaPlayer.zzb {
    private GoogleApiClient zzeya;
    private JSONObject zzeyh;
    private int[] zzeym;
    private RemoteMediaPlayer zzexz;

    zzas(RemoteMediaPlayer remotePlayer, GoogleApiClient client, GoogleApiClient apiClient, int[] itemIds, JSONObject customData) {
        this.zzexz = remotePlayer;
        this.zzeya = apiClient;
        this.zzeym = itemIds;
        this.zzeyh = customData;
        super(client);
    }

    @Override
    protected final void zza(zzbdp clientImpl) {
        synchronized (this.zzexz.mLock) {
            this.zzexz.zzexu.zzb(this.zzeya);
            try {
                this.zzexz.zzext.zza(this.zzezb, this.zzeym, this.zzeyh);
            } catch (IllegalStateException | zzbel e) {
                ((BasePendingResult) this).setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2100)));
            } finally {
                this.zzexz.zzexu.zzb(null);
            }
        }
    }
}
