/*
 * Plays a movie, a series of episodes or a live HLS stream in one ExoPlayer, chosen by videoType
 * from the ServerItemVO passed in the intent. onCreate builds the player, registers the
 * ResumeViewModel observers and asks for the saved resume row. The resumeResponse observer then
 * prepares the media and wires the controller buttons. Next, previous and server changes set
 * changeServer, save the current position and fetch the resume row again, so that the observer
 * reloads through onChangeServer. Saving a position also uploads the watch time for non-live
 * content, and exiting needs two back presses within 2 s.
 */
package com.zalritra.heaven_tv.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalritra.heaven_tv.adapter.ServerAdapter
import com.zalritra.heaven_tv.model.ServerItemVO
import com.zalritra.heaven_tv.model.UserVO
import com.zalritra.heaven_tv.model.VideoVO
import com.zalritra.heaven_tv.persistence.type_converter.table.ResumeContent
import com.zalritra.heaven_tv.utils.PreferenceUtil
import com.zalritra.heaven_tv.view_model.ResumeViewModel
import com.mmovie.tv.R
import com.mmovie.tv.databinding.ActivityPlayerBinding
import com.mmovie.tv.databinding.ServerDialogBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class PlayerActivity : Hilt_PlayerActivity() {
    private lateinit var binding: ActivityPlayerBinding
    private val mResumeViewModel: ResumeViewModel by viewModels()
    private val tagMessage = "AppTag"

    /**
     * Playback position in ms that the prepare and reload methods seek to. It is set from the
     * resume row, from the player in onStop and on server changes, and reset to 0 when no row
     * exists.
     */
    private var mCurrentPosition: Long = 0
    /**
     * Index into serverLink of the episode being played. For series it also selects the playlist
     * item in seekTo, so it must stay within serverLink's bounds.
     */
    private var currentMediaIndex = 0
    /**
     * Id of the stored resume row; insertResume copies it into ResumeContent.id only when it is
     * non-null.
     */
    private var resumeId: Int? = null
    /**
     * Key for resume lookups and media ids. For series it is replaced by the current episode's
     * videoFileId, while uploadVideoId keeps the id from the intent.
     */
    private var videoId: String? = null
    private var mVideoVO = VideoVO()
    private var uploadVideoId = ""
    /**
     * Episode or server entry whose seasonsId and videoFileId saveLastWatchApiCall reads through
     * mVideoVO.
     */
    private var serverVO : VideoVO = VideoVO()
    private var player: ExoPlayer? = null
    private var videoLink: String? = null
    private var movieName: String? = null
    private var descInfo: String? = null
    private var btnSetting :AppCompatImageButton ?= null
    private var btnInfo :AppCompatImageButton ?= null
    private var tvLive :AppCompatTextView ?= null
    private var tvMovieName :AppCompatTextView ?= null
    private var btnNext :AppCompatImageButton ?= null
    private var btnPrevious :AppCompatImageButton ?= null
    private var btnPlayPause :AppCompatImageButton ?= null

    private val trackSelector: DefaultTrackSelector by lazy {
        DefaultTrackSelector(this, AdaptiveTrackSelection.Factory())
    }
    private val bandwidthMeter : DefaultBandwidthMeter by lazy {
        DefaultBandwidthMeter.Builder(this).build()
    }

    /**
     * For series, each entry is one episode in playlist order. For other types the entries are
     * alternative sources listed in the server dialog.
     */
    private var serverLink: ArrayList<VideoVO> = arrayListOf()
    private var videoType = "movie"
    /**
     * Set by next, previous and the server dialog; it makes the resumeResponse observer call
     * onChangeServer instead of prepareVideoType.
     */
    private var changeServer = false
    /**
     * Set only by the second back press; insertResume then finishes the activity after launching
     * the save.
     */
    private var isExit = false
    /**
     * True for 2 s after a back press made while the controller is hidden; a second press in that
     * window exits.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Subtracted from the duration to get endPosition, the point from which a movie counts as
     * watched to the end.
     */
    private val minusMovieMillis = 480000
    /**
     * Same margin for episodes: a 2,400,000 ms episode counts as complete from 2,220,000 ms.
     */
    private val minusEpisodeMillis = 180000
    /**
     * Chosen in prepareVideoType according to videoType.
     */
    private var minusInMillis =0
    private var user: UserVO?=null
    private var endPosition = 0L
    private var textLastWatchTime = ""
    /**
     * Watch time is uploaded only for items at least this long; shorter items skip the upload.
     */
    private val checkUploadMillis = 60000
    private var reloadCallCount = 0
    /**
     * Live retries run 5 s apart, so a failing stream is retried for about 75 s. Once
     * reloadCallCount reaches 15 the retries stop. Only onChangeServer resets the count.
     */
    private var maxReloadCallTime = 15
    private var isAdult =""
    /**
     * Enabled callback that absorbs the system back action, so a single back press does not finish
     * the activity.
     */
    private var onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // The back key itself is handled in onKeyDown
        }
    }

    companion object {
        /**
         * onCreate expects a ServerItemVO extra under "play_movie"; on older SDKs the cast there
         * is non-null and throws without it.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, PlayerActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        //User Info
        user = PreferenceUtil.getUser()
        // Keeps the screen on for the whole activity, not only while playing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onBackPressedDispatcher.addCallback(this,onBackPressedCallback)

        var serverItem: ServerItemVO? = null
        // The typed getSerializableExtra overload exists only from API 33, so older versions use
        // the deprecated untyped form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            serverItem = intent.getSerializableExtra("play_movie", ServerItemVO::class.java)
        } else {
            @Suppress("DEPRECATION")
            serverItem = intent.getSerializableExtra("play_movie") as ServerItemVO
        }

        serverLink = serverItem?.serverLink ?: arrayListOf()
        videoType = serverItem?.videoType ?: "movie"
        currentMediaIndex = serverItem?.currentEpisode ?: 0
        videoId = serverItem?.videoId
        // Taken before the series branch below replaces videoId, so uploads keep the title-level
        // id.
        uploadVideoId = videoId.toString()
        videoLink = serverItem?.currentVideoLink
        movieName = serverItem?.title
        descInfo = serverItem?.descInfo
        // toString on a null value yields "null", which onUploadLastWatchTime treats like any
        // value other than "1".
        isAdult = serverItem?.isAdult.toString()

        if(videoType != "tv"){
            binding.ivLogo.visibility = View.VISIBLE
        }
        // For series the resume key becomes the starting episode's file id; currentEpisode must be
        // a valid index into serverLink or this lookup throws.
        if (videoType == "tvseries" ){
            videoId = serverLink[currentMediaIndex].videoFileId
            serverVO = serverLink[currentMediaIndex]
            mVideoVO = serverVO
        }

        // Order matters: the player must exist and the observers be registered before getResume,
        // whose answer prepares playback.
        initPlayer()
        waitResponse()
        getResume()
    }

    override fun onStart() {
        super.onStart()
        // onCreate has normally built the player by this point; media preparation then happens in
        // the resumeResponse observer instead.
        if (player==null){
            initPlayer()
            prepareVideoType()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.let {
            it.stop()
            it.release()
        }
    }

    override fun onStop() {
        super.onStop()
        player?.let {
            // Stores the position so that later seeks, such as onChangeServer, start from it.
            mCurrentPosition = it.currentPosition
        }
    }

    /**
     * With a videoId, asks the view model for the saved row and leaves preparation to the
     * resumeResponse observer. Without one there is nothing to look up, so playback and buttons
     * are set up directly.
     */
    private fun getResume() {
        lifecycleScope.launch {
            if (videoId != null) {
                mResumeViewModel.getResume(videoId!!)
            } else {
                prepareVideoType()
                addActionListener()
            }
        }
    }

    /**
     * Called on STATE_ENDED. The key is the media id set in prepareVideo or prepareSeries, so it
     * matches videoId or the episode's videoFileId.
     */
    private fun deleteResume() {
        player!!.currentMediaItem?.mediaId?.let{
            lifecycleScope.launch {
                mResumeViewModel.deleteResume(it)
            }
        }
    }

    /**
     * Registers the observers once, tied to this activity's lifecycle. Each resume answer,
     * including a null one, sets the position to restore. It then either reloads after a change or
     * starts first playback, and re-binds the buttons.
     */
    private fun waitResponse() {
        mResumeViewModel.resumeResponse.observe(this) {
            Log.e(tagMessage,".............waitResponse .......: "+it)
            it?.let {
                mCurrentPosition = it.currentPosition ?: 0
                resumeId = it.id
                Log.e("MMT", "waitResponse resumeId : $resumeId")
                Log.e("MMT", "waitResponse videoId :$videoId")
                Log.e("MMT", "waitResponse currentMediaIndex:" + currentMediaIndex +  ", currentPosition :$mCurrentPosition")
            }
            // Both branches clear the position when no row came back, so a new episode or server
            // without saved progress starts at 0.
            if (changeServer) {
                clearResumeData(it)
                Log.e("MMT", "waitResponse changeServer1  currentMediaIndex:$currentMediaIndex, currentPosition: $mCurrentPosition")
                onChangeServer()
            } else {
                clearResumeData(it)
                Log.e("MMT", "waitResponse prepareVideoType  currentMediaIndex:$currentMediaIndex, currentPosition: $mCurrentPosition")
                prepareVideoType()
            }
            // Runs on every answer, so the title and buttons are refreshed after each change.
            // setOnClickListener keeps only one listener per view, so listeners are replaced
            // rather than stacked.
            addActionListener()
        }
        // After an upload succeeds, mVideoVO is realigned with serverVO so the next upload uses
        // the current episode's ids.
        mResumeViewModel.addLastWatchTimeResponse.observe(this) {
            mVideoVO = serverVO
            Log.e("Watched", "saveLastWatchApiCall : " + mVideoVO.videoFileId!!)
            Log.e("Watched", it.message.toString())

        }
        mResumeViewModel.errorResponse.observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Acts only on a missing row; the observer has already applied the values of a non-null row.
     */
    private fun clearResumeData(it: ResumeContent?) {
        if (it==null){
            mCurrentPosition = 0
            resumeId = null
        }
    }

    /**
     * Looks up the controller views from the player layout each time, then sets the title, live
     * badge and button visibility from videoType and serverLink.
     */
    private fun addActionListener() {
        btnSetting = findViewById(R.id.img_server)
        btnInfo = findViewById(R.id.img_info)
        tvLive = findViewById(R.id.exo_live)
        tvMovieName = findViewById(R.id.movie_title)
        btnNext = findViewById(R.id.exo_next)
        btnPrevious = findViewById(R.id.exo_prev)
        btnPlayPause = findViewById(R.id.exo_play_pause)


        if (videoType == "tvseries")
            onBindSeriesTitle()
        else
            tvMovieName?.text = movieName

        // With no alternatives there is nothing to pick, so the server button is hidden.
        if (serverLink.isEmpty())
            btnSetting?.visibility = View.GONE
        else
            btnSetting?.visibility = View.VISIBLE


        if (videoType == "tv") {
            tvLive?.visibility = View.VISIBLE
            btnInfo?.visibility = View.GONE
        } else {
            tvLive?.visibility = View.GONE
            btnInfo?.visibility = View.VISIBLE
        }

        btnSetting?.setOnClickListener {
            serverDialog()
        }

        // Pausing saves the position and uploads the watch time; resuming does neither.
        btnPlayPause?.setOnClickListener {
            player?.let {
                if (it.isPlaying) {
                    it.pause()
                    insertResume()
                } else {
                    it.play()
                }
            }
        }

        btnInfo?.setOnClickListener {
            descriptionDialog(movieName, descInfo)
        }

        // Saves progress for the current episode first, then moves the playlist. videoId and the
        // index are read after the seek so the resume lookup targets the new item. Its answer
        // calls onChangeServer, which seeks to that episode's saved position.
        btnNext?.setOnClickListener{
            changeServer = true
            insertResume()
            player!!.seekToNextMediaItem()
            videoId = player!!.currentMediaItem?.mediaId
            currentMediaIndex  = player!!.currentMediaItemIndex
            getResume()
            Log.e(tagMessage, "btnNext videoId: $videoId")
            Log.e(tagMessage, "btnNext currentMediaIndex: $currentMediaIndex")
            // Relies on player indices matching serverLink indices, which holds because
            // prepareSeries builds one item per entry in order.
            serverVO = serverLink[currentMediaIndex]
            mVideoVO = serverVO
        }

        // Mirror of next, moving one item back.
        btnPrevious?.setOnClickListener{
            changeServer = true
            insertResume()
            player!!.seekToPreviousMediaItem()
            videoId = player!!.currentMediaItem?.mediaId
            currentMediaIndex  = player!!.currentMediaItemIndex
            getResume()
            Log.e(tagMessage, "btnPrevious videoId: $videoId")
            Log.e(tagMessage, "btnNext currentMediaIndex: $currentMediaIndex")
            serverVO = serverLink[currentMediaIndex]
            mVideoVO = serverVO
        }
    }

    /**
     * Shows the source list as a small dialog at the bottom start corner, with fixed pixel offsets
     * and size.
     */
    private fun serverDialog() {
        val binding = ServerDialogBinding.inflate(LayoutInflater.from(this))
        val dialog = Dialog(this, R.style.Theme_Heaven_tv)
        dialog.setContentView(binding.root)
        binding.tvServer.setOnClickListener {
            dialog.dismiss()
        }

        val window = dialog.window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.BOTTOM or Gravity.START
        layoutParams?.x = 300
        layoutParams?.y = 200
        layoutParams?.width = 450
        layoutParams?.height = 500

        window?.attributes = layoutParams
        window?.setBackgroundDrawableResource(R.drawable.server_dialog_bg)
        dialog.show()

        val serverAdapter = ServerAdapter()
        binding.rvServer.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.rvServer.adapter = serverAdapter
        serverAdapter.setOnItemClickListener(object : ServerAdapter.OnItemClickListener {
            // Marks only the chosen entry as checked and saves the current progress. For series
            // the entry is an episode, so its saved row is fetched and the observer seeks to it.
            // Movies and live streams keep the current position and reload from the new URL.
            override fun onItemClick(server: VideoVO, position: Int ) {
                serverLink.forEach {
                    it.isChecked = server == it
                }

                insertResume()
                if (videoType == "tvseries") {
                    videoId = server.videoFileId
                    serverVO = server
                }
                videoLink = server.fileUrl
                changeServer = true

                if (videoType == "tvseries") {
                    currentMediaIndex = position
                    getResume()
                    Log.e(tagMessage, "serverDialog currentMediaIndex: $currentMediaIndex")
                } else {
                    mCurrentPosition = player!!.currentPosition
                    onChangeServer()
                }
                dialog.dismiss()
            }
        })
        serverAdapter.setData(serverLink)

        // Closes the dialog by itself after 15 s. It checks isShowing because the user may already
        // have closed it.
        android.os.Handler(Looper.getMainLooper()).postDelayed({
            if (dialog.isShowing){
                dialog.dismiss()
            }
            Log.e(tagMessage,"******.....Call Handler....****** ")
        }, 15000)
    }

    /**
     * Builds an ExoPlayer that shares the lazily created track selector and bandwidth meter. It
     * enables extension renderers when present and forces the highest supported bitrate, then
     * attaches the player to the view with the state listener.
     */
    private fun initPlayer() {
        val renderersFactory = DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
        val selectorParameters = trackSelector
            .parameters
            .buildUpon()
            .setForceHighestSupportedBitrate(true)
            .build()

        trackSelector.setParameters(selectorParameters)

        player = ExoPlayer.Builder(this,renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(DefaultLoadControl())
            .setBandwidthMeter(bandwidthMeter)
            .build().apply{
                trackSelectionParameters = trackSelectionParameters.buildUpon().build()
                binding.playerView.player = this
            }
        player!!.addListener(playbackStateListener())
        // Controls hide after 5 s; onKeyDown shows them again on D-pad input.
        binding.playerView.controllerShowTimeoutMs = 5000
    }

    /**
     * Chooses the loader and the end margin used for completion checks. Live streams get no margin
     * because insertResume skips them.
     */
    private fun prepareVideoType(){
        if (videoType == "tv"){
            prepareLive()
        } else if (videoType == "tvseries"){
            minusInMillis = minusEpisodeMillis
            prepareSeries()
        } else {
            minusInMillis = minusMovieMillis
            prepareVideo()
        }
    }

    /**
     * Reloads after a resume row or source change. Live streams restart with a fresh retry count,
     * and series seek inside the existing playlist to the fetched position. Movies rebuild the
     * single item from the new videoLink at mCurrentPosition.
     */
    private fun onChangeServer(){
        if (videoType == "tv") {
            reloadCallCount = 0
            prepareLive()
        } else if (videoType == "tvseries") {
            player!!.seekTo(currentMediaIndex,mCurrentPosition)
            playVideo()
        } else {
            prepareVideo()
        }
    }

    /**
     * videoLink is loaded as HLS without a seek or media id, so resume rows play no part for live
     * streams.
     */
    private fun prepareLive() {
        binding.playerView.setShowNextButton(false)
        binding.playerView.setShowPreviousButton(false)

        val dataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory()
        val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(videoLink.orEmpty()))
        player!!.setMediaSource(hlsMediaSource)
        playVideo()
    }

    /**
     * setMediaItem replaces whatever was loaded, so a source change restarts from mCurrentPosition
     * on the new URL.
     */
    private fun prepareVideo() {
        binding.playerView.setShowNextButton(false)
        binding.playerView.setShowPreviousButton(false)
        val mediaItem = MediaItem.Builder()
            .setUri(Uri.parse(videoLink))
            .setMediaId(videoId.orEmpty())
            .build()
        player!!.setMediaItem(mediaItem)
        player!!.seekTo(mCurrentPosition)
        playVideo()
    }

    /**
     * Builds one MediaItem per serverLink entry in list order, so player indices match serverLink
     * indices. It then starts at the chosen episode and saved offset.
     */
    private fun prepareSeries() {
        binding.playerView.setShowNextButton(true)
        binding.playerView.setShowPreviousButton(true)
        val mediaItemSeries = ArrayList<MediaItem>()
        for (episode in serverLink) {
            val mediaItem = MediaItem.Builder()
                .setUri(Uri.parse(episode.fileUrl))
                .setMediaId(episode.videoFileId.orEmpty())
                .build()
            mediaItemSeries.add(mediaItem)
        }

        player!!.setMediaItems(mediaItemSeries)
        player!!.seekTo(currentMediaIndex, mCurrentPosition)
        Log.e(tagMessage, "currentMediaIndex : $currentMediaIndex , currentPosition : $mCurrentPosition")
        playVideo()
    }

    private fun onBindSeriesTitle(){
        val episode = serverLink[currentMediaIndex]
        tvMovieName?.text = "$movieName - ${episode.label}"
    }

    /**
     * Without prepare the player stays idle and play alone would not load the newly set media.
     */
    private fun playVideo() {
        player!!.prepare()
        player!!.play()
    }

    private fun playbackStateListener(): Player.Listener = object : Player.Listener {
        // Fires on every transition, including seeks from the buttons. Only automatic advances
        // update state here, because the button and dialog paths set videoId and the index
        // themselves.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            if(videoType == "tvseries") {
                val index = player!!.currentMediaItemIndex
                val episode = serverLink[index]
                tvMovieName?.text = "$movieName - ${episode.label}"
                // Saves and uploads then go to the new episode, in a new resume row.
                if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                    videoId = mediaItem?.mediaId
                    currentMediaIndex = index
                    resumeId = null
                    serverVO = episode
                    mVideoVO = serverVO
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // For a playlist, STATE_ENDED arrives only after its last item.
            if (playbackState == Player.STATE_ENDED) {
                deleteResume()
            }

        }

        // Every error shows the toast. Only live streams schedule a retry, 5 s later each time.
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Toast.makeText(this@PlayerActivity,"Error, Try another server!",Toast.LENGTH_LONG).show()

            if(videoType == "tv"){
                val handler = android.os.Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (reloadCallCount != maxReloadCallTime){
                        prepareLive()
                        reloadCallCount++
                    }

                },5000)
            }
        }
    }

    /**
     * D-pad keys reveal the controller and back runs the double-press logic. Returning false
     * leaves each key unconsumed, so the system back action reaches the callback above, which
     * absorbs it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_DPAD_DOWN,KeyEvent.KEYCODE_DPAD_RIGHT,KeyEvent.KEYCODE_DPAD_LEFT,KeyEvent.KEYCODE_DPAD_CENTER -> {
                if (!binding.playerView.isControllerFullyVisible){
                    binding.playerView.showController()
                }
            }
            KeyEvent.KEYCODE_BACK -> {
                handleOnBackPressed()
            }
        }
        return false
    }

    /**
     * With the controls shown, the first press only hides them. Otherwise it arms a 2 s window,
     * and a second press within it saves progress and finishes.
     */
    private fun handleOnBackPressed() {
        if (binding.playerView.isControllerFullyVisible){
            binding.playerView.hideController()
        } else {
            if (doubleBackToExitPressedOnce) {
                isExit = true
                insertResume()
            } else {
                doubleBackToExitPressedOnce = true
                Toast.makeText(this, "Please click BACK again to exit!", Toast.LENGTH_SHORT).show()
                lifecycleScope.launch {
                    delay(2000)
                    doubleBackToExitPressedOnce = false
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the position, which onStop then records.
        player?.pause()
    }

    /**
     * For movies and series, uploads the watch time first, then saves the current position keyed
     * by videoId, reusing resumeId's row when known. Live streams skip both steps. finish runs
     * after the save is launched, only on the back-press exit path.
     */
    private fun insertResume() {
        if (videoType != "tv"){
            onUploadLastWatchTime()
            val resumeContent = ResumeContent()
            resumeId?.let { resumeContent.id = it }
            resumeContent.videoId = videoId
            resumeContent.currentPosition = player!!.currentPosition
            lifecycleScope.launch { mResumeViewModel.insertResume(resumeContent) }

            Log.e("MMT", "insertResume videoId : $videoId")
            Log.e("MMT", "insertResume resumeId : $resumeId")
            Log.e("MMT", "insertResume currentPosition : ${player!!.currentPosition}")
        }
        if(isExit) finish()
    }


    /**
     * Uploads only when the item is at least checkUploadMillis long and isAdult is not "1". The
     * size check also guards the refresh of mCurrentPosition and textLastWatchTime, which
     * saveLastWatchApiCall reads.
     */
    private fun onUploadLastWatchTime(){
        Log.e("MMT", "onUploadLastWatchTime api call")
        if (player!!.duration >= checkUploadMillis){
            mCurrentPosition = player!!.currentPosition
            formatMillisecondsToTime(mCurrentPosition)

            if (isAdult != "1"){
                endPosition = (player!!.duration)-minusInMillis
                saveLastWatchApiCall()
            }
        }
    }

    /**
     * isMovieEnd is true once the position reaches duration minus the margin. For a 6,000,000 ms
     * movie, endPosition is 5,520,000, so 5,600,000 counts as complete. The user id falls back to
     * "-1" when no user is stored.
     */
    private fun saveLastWatchApiCall(){
        val isComplete = mCurrentPosition >= endPosition
        mResumeViewModel.updateWatchMovieTime(
            userID = user?.userId ?: "-1",
            videosId = uploadVideoId,
            watchTime = mCurrentPosition,
            seasonID = mVideoVO.seasonsId!!,
            episodeID = mVideoVO.videoFileId!!,
            isMovieEnd = isComplete,
            videoType = videoType,
            lastWatchTimeText = textLastWatchTime
        )
    }


    /**
     * Writes the position as hh:mm:ss into textLastWatchTime, with hours wrapping at 24; for
     * example, 3,723,000 ms gives 01:02:03.
     */
    private fun formatMillisecondsToTime(milliseconds: Long) {
        Log.e("MMT", "currentTime  : $milliseconds")
        val hours = (milliseconds / (1000 * 60 * 60) % 24)
        val minutes = (milliseconds / (1000 * 60) % 60)
        val seconds = (milliseconds / 1000 % 60)
        textLastWatchTime = String.format("%02d:%02d:%02d", hours, minutes, seconds)
        Log.e("MMT", "formatMillisecondsToTime : $textLastWatchTime")
    }

}
