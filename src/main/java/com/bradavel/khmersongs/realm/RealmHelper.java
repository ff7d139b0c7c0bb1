/*
 * Wraps one Realm database file. A lazily created shared helper builds the configuration once, and
 * each method opens a Realm from it to write or query download, playlist and song records. Most
 * writes are synchronous copyToRealmOrUpdate transactions. A SongModel is instead converted and
 * saved through an asynchronous insert-if-absent transaction. Queries return live RealmResults
 * tied to the Realm opened inside the call.
 */
package com.bradavel.khmersongs.realm;

import android.content.Context;
import android.util.Log;

import com.bradavel.khmersongs.model.NewSongRealmModel;
import com.bradavel.khmersongs.model.PlaylistRealmModel;
import com.bradavel.khmersongs.model.SongDownloadModel;
import com.bradavel.khmersongs.model.SongModel;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

public class RealmHelper {
    private Context context;
    private RealmConfiguration config;
    /**
     * The first Context passed to getInstance is the one kept; later calls ignore their argument.
     */
    private static RealmHelper instance;


    public static RealmHelper getInstance(Context context){
        if (instance == null)
            instance = new RealmHelper(context);
        return  instance;
    }

    public RealmHelper(Context context){
        this.setContext(context);
        setConfig();
    }

    //this to set configuration for realm
    private void setConfig(){
        // Realm.init needs a Context and must run before RealmConfiguration.Builder is used, so it
        // comes first.
        Realm.init(getContext());
       // Named file at schema version 1. deleteRealmIfMigrationNeeded lets Realm drop the file and
       // start empty when the stored schema no longer matches the models, so stored downloads and
       // playlists can be lost after a model change.
       config = new RealmConfiguration.Builder()
               .name("AndroidRealm.realm")
               .migration(new Migration())
               .deleteRealmIfMigrationNeeded()
               .schemaVersion(1)
               .build();
    }


    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public RealmConfiguration getConfig(){
        return config;
    }


    // this function to add data into db. 1 obj one time
    public <T extends  RealmObject> void addData(T obj){
        Realm realm = Realm.getInstance(getConfig());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();
    }

    //this function to add all data into db
    public <T extends RealmObject> void addData(List<T> obj){
        Realm realm = Realm.getInstance(getConfig());
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();
    }

    //this function to get all data insert in realm
    public <T extends RealmObject> RealmResults<T> getData(Class<T> t){
        Realm realm = Realm.getInstance(getConfig());
        return realm.where(t).findAll();
    }

    public Realm getRealm(){
        return Realm.getInstance(config);
    }

    public void addSongToDownloadRealmList(SongDownloadModel item){
        this.addData(item);
        Log.i("on","add to download list success");
    }

    public void createPlaylist(PlaylistRealmModel item){
        this.addData(item);
        Log.i("on","add success");
    }

    public RealmResults<SongDownloadModel> getSongs(){
        return Realm.getInstance(getConfig()).where(SongDownloadModel.class).findAll();
    }




    /**
     * Queries download rows whose music_id equals the item's. Since music_id is the primary key,
     * the result holds zero or one row, and callers tell existence by its size.
     */
    public RealmResults<SongDownloadModel> chechSongDownloadExist(final SongDownloadModel item){
        final RealmResults[] realmResults = new RealmResults[1]; // this for get all data on table
        Realm realm = Realm.getInstance(getConfig());
        realm.setAutoRefresh(true);
        realm.beginTransaction();
        realmResults[0] = realm.where(SongDownloadModel.class).equalTo("music_id",item.getMusic_id()).findAll();
        if (realmResults[0] != null){
            Log.i("On","user====" + realmResults[0].size());
        }else {
            Log.i("On","not exist");
        }
        realm.commitTransaction();
        return realmResults[0];
    }

    public RealmResults<PlaylistRealmModel> getPlaylist(){
        final RealmResults[] realmResults = new RealmResults[1]; // this for get all data on table
        Realm realm = Realm.getInstance(getConfig());
        realm.setAutoRefresh(true);
        realm.beginTransaction();
        realmResults[0] = realm.where(PlaylistRealmModel.class).findAll();

            Log.i("On","user====" + realmResults[0].size());

        realm.commitTransaction();
        return realmResults[0];
    }

    /**
     * Inserts only when no NewSongRealmModel with the same music_id exists, so an existing song is
     * left unchanged, not updated. It runs on Realm's background thread and returns at once, and
     * success or failure is only logged. An object of another type fails the cast inside execute
     * and reaches onError.
     */
    private <T extends RealmObject> void addSongToRealmDb(final T object) {
        Realm realm = Realm.getInstance(getConfig());
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<NewSongRealmModel> item = realm.where(NewSongRealmModel.class).equalTo("music_id",((NewSongRealmModel) object).getMusic_id()).findAll();
                if (item == null || item.isEmpty()) {
                    realm.copyToRealmOrUpdate(object);
                }else {
                    Log.i("TAG", "this song already exist");
                }
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.i("TAG", "Insert song success");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                Log.i("TAG", "Insert song fail");
            }
        });
    }
    /**
     * Copies id, title, album, URL, duration and singer into a new unmanaged NewSongRealmModel,
     * leaving out the image, avatar, video id, totals and type. The call below resolves to the
     * private generic overload because its argument is not a SongModel.
     */
    public void addSongToRealmDb(SongModel song){
        NewSongRealmModel realmModel = new NewSongRealmModel();
        realmModel.setMusic_id(song.getMusic_id());
        realmModel.setTitle(song.getTitle());
        realmModel.setAlbum(song.getAlbum());
        realmModel.setMusic_url(song.getMusic_url());
        realmModel.setMusic_duration(song.getMusic_duration());
        realmModel.setSinger(song.getSinger());
        RealmHelper.getInstance(getContext()).addSongToRealmDb(realmModel);
    }


}
