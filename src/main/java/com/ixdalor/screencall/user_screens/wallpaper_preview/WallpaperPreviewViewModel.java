package com.ixdalor.screencall.user_screens.wallpaper_preview;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixdalor.screencall.app_repository.AppRepository;
import com.ixdalor.screencall.model.Wallpaper;
import com.ixdalor.screencall.model.Wallpaper3d;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * Downloads a wallpaper's files and passes each progress update on through downloadLiveData.
 * Downloads still running when the view model is cleared are stopped.
 */
public class WallpaperPreviewViewModel extends ViewModel implements DownloadCallback {

    private final AppRepository appRepository;
    private final MutableLiveData<Wallpaper> downloadLiveData = new MutableLiveData<>();
    private final Set<Wallpaper> downloads = new HashSet<>();

    @Inject
    public WallpaperPreviewViewModel(AppRepository appRepository) {
        this.appRepository = appRepository;
    }

    public MutableLiveData<Wallpaper> getDownloadLiveData() {
        return downloadLiveData;
    }

    /**
     * Type 1 is a 3D wallpaper, whose three layers are downloaded together.
     */
    public void addDownload(Wallpaper wallpaper) {
        downloads.add(wallpaper);
        if (wallpaper.getType() == 1) {
            appRepository.addDownload3d((Wallpaper3d) wallpaper, this);
        } else {
            appRepository.addDownloadWallpaper(wallpaper, this);
        }
    }

    /**
     * Posted, so the repository may call this from any thread.
     */
    @Override
    public void update(@NonNull Wallpaper wallpaper) {
        downloadLiveData.postValue(wallpaper);
    }

    @Override
    protected void onCleared() {
        for (Wallpaper wallpaper : downloads) {
            appRepository.stopDownload(wallpaper);
        }
    }
}
