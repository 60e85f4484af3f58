/*
 * Shows a snapping vertical list of videos from a view model and plays the item that fills the
 * screen with an ExoPlayer reading through a shared cache. It can also share a downloaded copy of
 * an item together with a generated short link. The view-model observer in onCreateView builds the
 * adapter and scrolls to a start position. The scroll listener then works out the current page
 * from the scroll offset, releases the old player and calls Set_Player, which also calls perform
 * to warm the cache for the following items. Sharing checks storage permissions, then uses either
 * an existing file or downloadFileNew, whose polling loop ends in setVideoLinkData.
 */
package com.evmetor.fentarex.fragments.copeTalks;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.evmetor.fentarex.R;
import com.evmetor.fentarex.activities.CopeTalksActivity;
import com.evmetor.fentarex.activities.DashboardActivity;
import com.evmetor.fentarex.fragments.BaseFragment;
import com.evmetor.fentarex.interfaces.CopeTalksClickListener;
import com.evmetor.fentarex.model.CopeTalksModel;
import com.evmetor.fentarex.util.Constants;
import com.evmetor.fentarex.util.DownloadUtil;
import com.evmetor.fentarex.viewmodel.CopeTalksViewModel;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-height vertical pager of videos. Only one playing ExoPlayer is kept at a time, in
 * previous_player, while short-lived players pre-buffer the next pages into a shared cache.
 */
public class CopeTalksFragment extends BaseFragment implements Player.EventListener {
    /**
     * The same instance that Set_Player asks with findViewByPosition for the item view of the
     * current page.
     */
    LinearLayoutManager layoutManager;
    CopeTalksAdapter adapter;
    Context context;
    /**
     * Holds the last value given to setUserVisibleHint. It starts false, so onResume resumes
     * nothing until a visible hint of true has arrived.
     */
    boolean is_visible_to_user;
    SimpleExoPlayer player;
    SimpleExoPlayer previous_player;
    RecyclerView recyclerView;
    ProgressBar p_bar;
    /**
     * Replaced by the list each observer receives. Set_Player and perform index it by page number,
     * so it must match the adapter's list.
     */
    ArrayList<CopeTalksModel> data_list = new ArrayList<>();
    /**
     * Starts at -1 so that the first onScrolled, which computes page 0, sees a change and starts a
     * player. Refresh resets it for the same reason.
     */
    int currentPage = -1;
    int pausePage = -1;
    SwipeRefreshLayout swiperefresh;
    String uid;
    String videoID;
    DatabaseReference databaseReference;
    FirebaseAuth firebaseAuth;
    /**
     * While true, setUserVisibleHint and onResume do not restart playback. A double tap sets it
     * back to false.
     */
    boolean is_user_stop_video = false;
    private ImageView iv_cross_pop_talk;
    private CopeTalksViewModel popTalksViewModel;
    private SharedPreferences pref;
    /**
     * Media id read from preferences to choose the start item. It is cleared right after it is
     * read, so the choice applies once.
     */
    private String reditrectionValue_pop_talks = "";
    /**
     * "cross" when this screen was opened with a start position through CopeTalksActivity. An
     * empty value enables the single-tap gesture that opens that activity.
     */
    private String cross_icon = "";
    private String set_data_position = "";
    /**
     * Stays true until the first Set_Player call. The first observer builds the list only while it
     * is true, so later emissions of that LiveData are ignored once a video has started.
     */
    boolean isPlayerPlaying = true;

    Dialog progressDialog;

    /**
     * Sets no arguments, so getArguments() returns null in onCreateView and the catch there
     * supplies an empty cross_icon and position "0".
     */
    public static CopeTalksFragment newInstance() {
        return new CopeTalksFragment();
    }

    /**
     * Reads the whole countriesList.json asset into one UTF-8 string, sized by available(). The
     * string is handed to each adapter. Returns null if the asset can't be opened or read.
     */
    public String readJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getActivity().getAssets().open("countriesList.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cope_talks_fragment, container, false);
        context = getContext();
        // Takes over the system back action while this fragment's lifecycle is at least started,
        // because it is registered with the fragment as owner. NEW_TASK together with CLEAR_TASK
        // empties the current task, so back from the dashboard can't return here.
        OnBackPressedCallback callback = new OnBackPressedCallback(
                true
        ) {
            @Override
            public void handleOnBackPressed() {
                Log.e("Check","hello");
                Intent intent = new Intent(context, DashboardActivity.class);
                intent.putExtra("IS_COMING_FROM_LOGIN", false);
                intent.putExtra("reditrectionValue", "");
                intent.putExtra("redirectionType", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
        p_bar = view.findViewById(R.id.p_bar);
        recyclerView = view.findViewById(R.id.recylerview_frag_home);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // With no arguments, getArguments() is null and the resulting exception lands in the
        // catch.
        try {
            cross_icon = getArguments().getString("cross_icon");
            set_data_position = getArguments().getString("set_data_position");
        } catch (Exception e) {
            cross_icon = "";
            set_data_position = "0";
        }

        pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Scoped to this fragment. The refresh listener asks the activity-scoped provider instead,
        // which can return a different view model instance.
        popTalksViewModel = new ViewModelProvider(this).get(CopeTalksViewModel.class);
        popTalksViewModel.getAllPopTalks().observe(getViewLifecycleOwner(), new Observer<List<CopeTalksModel>>() {
            @Override
            public void onChanged(List<CopeTalksModel> CopeTalksModels) {
                Log.e("Test","1");

                if (isPlayerPlaying) {
                    Log.e("Test","2");
                    if (CopeTalksModels != null) {
                        // Falls back to the first item when no stored media id matches.
                        int red_pop_talks_vd_id = 0;
                        for (int i = 0; i < CopeTalksModels.size(); i++) {
                            Log.e("efef", CopeTalksModels.get(i).getCountryCode());
                            Log.e("Test","3");
                        }

                        String response = readJSONFromAsset();
                        reditrectionValue_pop_talks = pref.getString("reditrectionValue_pop_talks", "");
                        // Picks the first item whose media id equals the stored value. For
                        // example, a stored id that matches index 3 scrolls to page 3, and an
                        // empty or unknown id leaves 0.
                        for (int i = 0; i < CopeTalksModels.size(); i++) {
                            if (CopeTalksModels.get(i).getMediaId().equals(reditrectionValue_pop_talks)) {
                                red_pop_talks_vd_id = i;
                                break;
                            }
                        }
                        Log.e("Test","4");
                        // commit writes synchronously, so a later read of the key sees the cleared
                        // value.
                        pref.edit().putString("reditrectionValue_pop_talks", "").commit();
                        data_list = (ArrayList<CopeTalksModel>) CopeTalksModels;
                        Log.e("PopTalksViewModel", "*****FirstHit Videos *****"+data_list.size());
                        // The click listener starts sharing an item. The item-click listener opens
                        // the full-screen activity at the tapped position.
                        adapter = new CopeTalksAdapter(cross_icon, getContext(), response, CopeTalksModels, new CopeTalksClickListener() {
                            @Override
                            public void clickListner(String url, String id, String name, CopeTalksModel popTalksModel) {
                                Log.e("Test","5");
                                // Both storage permissions must be granted. Otherwise a request is
                                // made and this tap shares nothing.
                                if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) &&
                                        ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                                == PackageManager.PERMISSION_GRANTED) {
                                    File sd = Environment.getExternalStorageDirectory();
                                    // Same path that downloadFileNew writes an mp4 to and polls
                                    // for, so a video that was already downloaded is shared at
                                    // once without a new download.
                                    File fin = new File(sd.getAbsolutePath() + "/Download/DiversityPop/" + id + ".mp4");
                                    if (fin.exists()) {
                                        // getUriForFile turns the file into a content URI. It
                                        // throws if the authority or the file path is not
                                        // configured for the app's FileProvider.
                                        setVideoLinkData(FileProvider.getUriForFile(context, "com.fentarex.app.fileprovider", fin), popTalksModel, context);
                                    } else {
                                        // Dismissed by the download poll when the download ends,
                                        // or by the short-link callback.
                                        Constants.showProgressDialog((Activity) context);
                                        downloadFileNew(url, id, name, popTalksModel);
                                    }
                                    Log.e("Test","6");
                                } else {
                                    showPermissions();
                                }
                            }

                            @Override
                            public void removeMethod() {
                                getActivity().finish();
                            }
                        }, new CopeTalksAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int positon, CopeTalksModel modelItem, View view) {
                                // Passes the same two keys this fragment reads from its arguments.
                                // The position is a string, for example "4".
                                Intent intent = new Intent(getActivity(), CopeTalksActivity.class);
                                intent.putExtra("set_data_position", String.valueOf(positon));
                                intent.putExtra("cross_icon", "cross");
                                startActivity(intent);
                            }
                        });

                        recyclerView.setAdapter(adapter);


                        // In cross mode the passed position wins. For example, "4" scrolls to page
                        // 4, and a non-numeric value makes parseInt throw. Otherwise the redirect
                        // index from preferences is used.
                        if (cross_icon.equalsIgnoreCase("cross")) {
                            int final_pos = Integer.parseInt(set_data_position);
                            recyclerView.getLayoutManager().scrollToPosition(final_pos);
                        } else {
                            recyclerView.getLayoutManager().scrollToPosition(red_pop_talks_vd_id);
                        }
                    }
                }
            }
        });
        // Makes each fling settle on exactly one item, which the page division in onScrolled
        // depends on.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Integer division of the offset by the list height gives the page. With a height
                // of 2000, an offset of 3999 is still page 1 and 4000 is page 2, so the page
                // changes only when the next item reaches the top.
                int scrollYPos = recyclerView.computeVerticalScrollOffset();
                int checkPos = scrollYPos / recyclerView.getHeight();
                boolean is_packet_setup = false;
                if (checkPos != currentPage) {
                    currentPage = checkPos;
                    pausePage = checkPos;
                    // The old player must be released before Set_Player runs, because Set_Player
                    // overwrites previous_player and the old reference would be lost.
                    Release_Previous_Player();
                    // Exceptions such as an item view that is not laid out yet, or an index beyond
                    // the list, are printed and ignored, and the page stays without a player.
                    try {
                        Set_Player(currentPage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                LinearLayoutManager layoutManager =
                        LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!is_packet_setup) {
                    lastVisibleItem = lastVisibleItem + 5;
                }
            }
        });

        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setProgressViewOffset(false, 0, 200);
        swiperefresh.setColorSchemeResources(R.color.black);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page makes the next onScrolled treat the visible page as new and
                // start a player on it after the adapter is replaced.
                currentPage = -1;
                popTalksViewModel = new ViewModelProvider(getActivity()).get(CopeTalksViewModel.class);
                // Each refresh registers another observer, and all of them stay registered until
                // the view is destroyed. Unlike the first observer, these do not check
                // isPlayerPlaying.
                popTalksViewModel.getAllPopTalks().observe(getViewLifecycleOwner(), new Observer<List<CopeTalksModel>>() {
                    @Override
                    public void onChanged(List<CopeTalksModel> CopeTalksModels) {
                        if (CopeTalksModels != null) {
                            data_list = (ArrayList<CopeTalksModel>) CopeTalksModels;
                            Log.e("TAG", "SwipeToRefresh: "+ CopeTalksModels.size());
                            String response = readJSONFromAsset();
                            adapter = new CopeTalksAdapter(cross_icon, getContext(), response, CopeTalksModels, new CopeTalksClickListener() {
                                @Override
                                public void clickListner(String url, String id, String name, CopeTalksModel popTalksModel) {
                                    if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            == PackageManager.PERMISSION_GRANTED) &&
                                            ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                                    == PackageManager.PERMISSION_GRANTED) {
                                        File sd = Environment.getExternalStorageDirectory();
                                        File fin = new File(sd.getAbsolutePath() + "/Download/DiversityPop/" + id + ".mp4");
                                        if (fin.exists()) {
                                            setVideoLinkData(FileProvider.getUriForFile(context, "com.fentarex.app.fileprovider", fin), popTalksModel, context);
                                        } else {
                                            Constants.showProgressDialog((Activity) context);
                                            downloadFileNew(url, id, name, popTalksModel);
                                        }
                                    } else {
                                        showPermissions();
                                    }
                                }

                                @Override
                                public void removeMethod() {
                                    getActivity().finish();
                                }
                            }, new CopeTalksAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int positon, CopeTalksModel modelItem, View view) {
                                    Intent intent = new Intent(getActivity(), CopeTalksActivity.class);
                                    intent.putExtra("set_data_position", String.valueOf(positon));
                                    intent.putExtra("cross_icon", "cross");
                                    startActivity(intent);
                                }
                            });

                            recyclerView.setAdapter(adapter);
                            // The spinner stops only when a non-null list arrives.
                            swiperefresh.setRefreshing(false);
                        }
                    }
                });
            }
        });

        return view;
    }

    /**
     * Removes the fragment listener, then releases the player. The field is not cleared here, so
     * it points at a released player until Set_Player reassigns it or onDestroy nulls it.
     */
    public void Release_Previous_Player() {
        if (previous_player != null) {
            previous_player.removeListener(this);
            previous_player.release();
        }
    }

    /**
     * Preconditions: currentPage is a valid index into data_list and its item view is laid out. A
     * null view from findViewByPosition or an out-of-range index throws to the scroll listener,
     * which catches it.
     */
    public void Set_Player(int currentPage) throws Exception {
        CopeTalksModel item = data_list.get(currentPage);
        try {
            // The no-argument Handler uses the calling thread's looper, which is the main thread
            // here. After 500 ms the item is passed to the view model with "0".
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isPlayerPlaying is read when the runnable runs, which is after the
                    // assignment below, so the value passed is false.
                    popTalksViewModel.addUserToFirebase(item, "0",isPlayerPlaying);
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPlayerPlaying = false;
        // With a single item nothing is pre-buffered. With two or more, perform warms the cache
        // starting at this page.
        int preperation_count = data_list.size();

        if (preperation_count > 1) {
            perform(currentPage);
        }
        View item_view = layoutManager.findViewByPosition(currentPage);
        final View finalItem_view = item_view;
        // The thumbnail covers the player until the listener below sees STATE_READY.
        item_view.findViewById(R.id.frame_thumbnail).setVisibility(View.VISIBLE);
        TrackSelector trackSelector =
                new DefaultTrackSelector();
        SimpleExoPlayer player =
                ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "MentalFLow"));

        // Reads through the cache from DownloadUtil.getCache, so data that perform already
        // buffered for this URL can be served from it instead of the network.
        DataSource.Factory cacheDataSourceFactory = new CacheDataSourceFactory(DownloadUtil.getCache(getContext()),
               dataSourceFactory);
        MediaSource videoSource = new ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(data_list.get(currentPage).getSource()));
        Log.d("resp",item.getSource());
        player.prepare(videoSource);

        // REPEAT_MODE_ALL loops the single video for as long as the page is shown.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(this);
        PlayerView playerView = (PlayerView) item_view.findViewById(R.id.playerviezw);
        // RESIZE_MODE_FILL together with cropping scale mode makes the video fill the whole item.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        playerView.setPlayer(player);
        // Playback starts as soon as the player is ready, without checking is_visible_to_user or
        // is_user_stop_video.
        player.setPlayWhenReady(true);

        // previous_player is the single player that the lifecycle callbacks pause and resume, and
        // that the next page change releases.
        previous_player = player;

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Keep the thumbnail over the player until the video is ready
                switch(playbackState) {
                    case Player.STATE_IDLE:
                    case Player.STATE_BUFFERING:
                        finalItem_view.findViewById(R.id.frame_thumbnail).setVisibility(View.VISIBLE);
                        break;
                    case Player.STATE_READY:
                        finalItem_view.findViewById(R.id.frame_thumbnail).setVisibility(View.GONE);
                        break;
                    case Player.STATE_ENDED:
                    default:
                        break;

                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        // Returning true from onTouch consumes every event, so the PlayerView's own touch handling
        // never runs. Taps act only through the gesture detector.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    super.onFling(e1, e2, velocityX, velocityY);
                    float deltaX = Math.abs(e1.getX() - e2.getX());
                    if (deltaX > 100) {
                        if (deltaX < 1000) {

                        } else if (deltaX == 1000) {

                        } else {

                        }
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    super.onSingleTapUp(e);
                    if (cross_icon.equalsIgnoreCase("")) {

                        Intent intent = new Intent(getActivity(), CopeTalksActivity.class);
                        intent.putExtra("cross_icon", "cross");
                        intent.putExtra("set_data_position", String.valueOf(currentPage));
                        startActivity(intent);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);


                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Here player is the local player of this page. A double tap resumes it only
                    // when paused and clears the user-stop flag.
                    if (!player.getPlayWhenReady()) {
                        is_user_stop_video = false;
                        previous_player.setPlayWhenReady(true);
                    }
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    // Pre-buffers the next few videos into the cache; stops at the first failure
    private void perform(int currentPage) {
        try {
            // For page 2 in a list of 10, this prepares indexes 2 to 5. The current page is
            // included, although Set_Player also prepares it.
            for (int i = currentPage; i <= currentPage + 3 && i < data_list.size(); i++) {
                TrackSelector trackSelector =
                        new DefaultTrackSelector();
                // playWhenReady is left at its default of false, so these players only load data
                // and never play.
                SimpleExoPlayer player =
                        ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);

                // With 7 items and currentPage 5, only indexes 5 and 6 are prepared.
                CopeTalksModel item = data_list.get(i);
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                        Util.getUserAgent(getContext(), "MentalFLow"));

                DataSource.Factory cacheDataSourceFactory = new CacheDataSourceFactory(DownloadUtil.getCache(getContext()),
                        dataSourceFactory,3);
                MediaSource videoSource = new ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(item.getSource()));
                Log.e("Testq",i+"  vg:"+item.getSource());
                // Loading starts here. The listener below releases the player once enough has been
                // buffered to reach READY.
                player.prepare(videoSource);
                player.addListener(new Player.EventListener() {
                    @Override
                    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

                    }

                    @Override
                    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {

                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        switch(playbackState) {
                            case Player.STATE_READY:
                                // These players exist only to fill the cache. Each one is released
                                // as soon as it reports READY, or an error.
                                player.release();
                                break;
                            case Player.STATE_IDLE:
                            case Player.STATE_BUFFERING:
                            case Player.STATE_ENDED:
                            default:
                                break;

                        }
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {

                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        player.release();
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {

                    }

                    @Override
                    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                    }

                    @Override
                    public void onSeekProcessed() {

                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        is_visible_to_user = isVisibleToUser;
        // Visible and not stopped by the user means play. Hidden means pause. Visible but stopped
        // by the user changes nothing.
        if ((previous_player != null && isVisibleToUser) && !is_user_stop_video) {
            previous_player.setPlayWhenReady(true);
        } else {
            if ((previous_player != null && !isVisibleToUser)) {
                previous_player.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // is_fragment_exists() is true while any fragment sits on the activity's back stack.
        // Playback is not resumed under a fragment pushed over this one.
        if (((previous_player != null && is_visible_to_user) && !is_user_stop_video) && !is_fragment_exists()) {
            previous_player.setPlayWhenReady(true);
        }
    }

    public boolean is_fragment_exists() {
        return getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses without touching is_user_stop_video, so onResume can restart the same player.
        if (previous_player != null) {
            previous_player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling after release makes later setUserVisibleHint, onPause and onResume calls skip
        // the player.
        Release_Previous_Player();
        previous_player = null;
    }

    public void showPermissions() {
        requestPermission11();

    }

    /**
     * Runtime requests exist only from API 23. Below that, the permissions are granted at install,
     * so the check in the click listener already passes.
     */
    private void requestPermission11() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
        }
    }

    /**
     * The result is not acted on. After granting, the user must tap share again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void downloadFileNew(final String uRl, final String mediaID, final String countryCode, final CopeTalksModel cd) {
        // doInBackground only queues the download and returns the DownloadManager id as a string.
        // onPostExecute parses that id back and polls on the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                File direct = new File(Environment.getExternalStorageDirectory() + "/DiversityPop");
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri downloadUri = Uri.parse(uRl);
                String sourceend = ".mp4";
                // URLs ending in .gif or .GIF are saved under a fixed file name. Anything else is
                // saved as the media id plus .mp4, which is the name the poll below looks for.
                if (uRl.endsWith(".GIF") || uRl.endsWith(".gif")) {
                    sourceend = "YoYo_.gif";
                } else {
                    sourceend = mediaID + ".mp4";
                }
                DownloadManager.Request request = new DownloadManager.Request(
                        downloadUri);
                // The download shows no notification, is hidden from the downloads UI, and may use
                // Wi-Fi or mobile data but not roaming.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setAllowedNetworkTypes(
                        DownloadManager.Request.NETWORK_WIFI
                                | DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false).setTitle("Demo")
                        .setDescription("Something useful. No, really.")
                        .setVisibleInDownloadsUi(false)
                        .setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS, "/DiversityPop/" + sourceend);
                return String.valueOf(mgr.enqueue(request));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                final long downloadId = Long.parseLong(result);
                // Created in onPostExecute, so it is bound to the main looper.
                final Handler handler = new Handler();
                // Every 10 s the download is checked; once it has finished, the file is shared
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The status comes from DownloadUtil.downloadStatus and is compared with
                        // DownloadManager status constants.
                        int status = DownloadUtil.downloadStatus(context, downloadId);
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            File sd = Environment.getExternalStorageDirectory();
                            File fin = new File(sd.getAbsolutePath() + "/Download/DiversityPop/" + mediaID + ".mp4");
                            Uri uri = FileProvider.getUriForFile(context, "com.fentarex.app.fileprovider", fin);
                            Constants.dismissProgressDialog();
                            setVideoLinkData(uri, cd, context);
                        } else if (status == DownloadManager.STATUS_FAILED || status == DownloadManager.STATUS_PAUSED) {
                            Constants.dismissProgressDialog();
                        } else {
                            handler.postDelayed(this, 10000);
                        }
                    }
                }, 10000);
            }

        }.execute();
    }

    /**
     * The branded object is keyed by the media id and carries the video source URL as custom
     * metadata. generateShortUrl works asynchronously, and its callback dismisses the progress
     * dialog in every case. On success it opens a share chooser with the text, the link and the
     * local video file.
     */
    public void setVideoLinkData(Uri uriPath, CopeTalksModel copeTalksModel, Context mContext) {

        BranchUniversalObject buo = new BranchUniversalObject()
                .setCanonicalIdentifier(copeTalksModel.getMediaId())
                .setTitle("CopTalks")
                .setContentDescription("Check out what I  found on MentalFlow:")
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("link", copeTalksModel.getSource())
                        .addCustomMetadata("type", "copTalkLink"));
        LinkProperties lp = new LinkProperties()
                .setFeature("pop_talks").setCampaign("content_sharing")
                .setStage("new user");
        buo.generateShortUrl(mContext, lp, new Branch.BranchLinkCreateListener() {

            @Override
            public void onLinkCreate(String url, BranchError error) {
                Constants.dismissProgressDialog();
                if (error == null) {
                    Log.e("vsvffffffffff===", url);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this inspired FLowTalk at MentalFlow, the #character company: " + url);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriPath);
                    shareIntent.setType("video/*");
                    // Lets the receiving app read the content URI placed in EXTRA_STREAM.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, "send"));
                }
            }
        });
    }

    /**
     * The dispatcher callback in onCreateView is what this fragment registers for the system back
     * action. This override only defers to BaseFragment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
