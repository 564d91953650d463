package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.internal.zzbdp;

import org.json.JSONObject;

final class zzaw extends RemoteMediaPlayer.zzb {
    private GoogleApiClient zzeya;
    private boolean zzeyo;
    private long[] zzeyp;
    private JSONObject zzeyh;
    private MediaInfo zzeyq;
    private long zzeyg;
    private RemoteMediaPlayer zzexz;

    zzaw(RemoteMediaPlayer remotePlayer, GoogleApiClient client, GoogleApiClient apiClient, boolean autoplay, long playPosition, long[] activeTrackIds, JSONObject customData, MediaInfo mediaInfo) {
        this.zzexz = remotePlayer;
        this.zzeya = apiClient;
        this.zzeyo = autoplay;
        this.zzeyg = playPosition;
        this.zzeyp = activeTrackIds;
        this.zzeyh = customData;
        this.zzeyq = mediaInfo;
        super(client);
    }

    @Override
    protected final void zza(zzbdp clientImpl) {
        synchronized (this.zzexz.mLock) {
            this.zzexz.zzexu.zzb(this.zzeya);
            MediaLoadOptions options = new MediaLoadOptions.Builder().setAutoplay(this.zzeyo).setPlayPosition(this.zzeyg).setActiveTrackIds(this.zzeyp).setCustomData(this.zzeyh).build();
            try {
                this.zzexz.zzext.zza(this.zzezb, this.zzeyq, options);
            } catch (IllegalStateException e) {
                ((BasePendingResult) this).setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2100)));
            } finally {
                this.zzexz.zzexu.zzb(null);
            }
        }
    }
}
