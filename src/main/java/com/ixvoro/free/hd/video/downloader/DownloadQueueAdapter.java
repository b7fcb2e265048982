package com.ixvoro.free.hd.video.downloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import utils.AppUtils;

/**
 * Lists queued downloads by DownloadManager id. Removals here also hit
 * MainActivity.queuedDownloads at the same index, so both lists must stay in the same order.
 */
class DownloadQueueAdapter extends RecyclerView.Adapter<DownloadQueueAdapter.QueueViewHolder>
{
    /**
     * Titles longer than 19 characters are shown cut to their first 19.
     */
    private int maxTitleLength = 19;
    private ArrayList<Long> downloadIds;
    Activity activity;

    DownloadQueueAdapter(Activity activity, ArrayList<Long> ids)
    {
        downloadIds = ids;
        this.activity = activity;
    }

    /**
     * Starts one background thread per bound row. It polls DownloadManager for this id every half
     * second until the download succeeds, fails or is gone, or the row is bound to another download,
     * and pushes progress to the row on the UI thread. Any exception ends the thread silently.
     */
    private void trackProgress(final TextView titleView, final TextView pathView, final ProgressBar progressBar, final TextView sizeView, final TextView percentageView, final Long downloadId, final Activity activity)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    while (downloadId.equals(titleView.getTag()))
                    {
                        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(new long[]{downloadId});
                        final Cursor cursor = manager.query(query);
                        if (!cursor.moveToFirst())
                        {
                            // Removed from DownloadManager elsewhere: it leaves the queue too.
                            cursor.close();
                            activity.runOnUiThread(new RowRemover(downloadId));
                            break;
                        }
                        int bytesDownloaded = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int bytesTotal = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final String localPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL)
                        {
                            // On success, the entry is dropped from both id lists on the UI thread,
                            // and polling stops.
                            cursor.close();
                            activity.runOnUiThread(new RowRemover(downloadId));
                            break;
                        }
                        // A failed download leaves the queue the same way as a finished one.
                        if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED)
                        {
                            cursor.close();
                            activity.runOnUiThread(new RowRemover(downloadId));
                            break;
                        }
                        // The multiplication is done in long because bytes × 100 overflows int
                        // above about 21 MB. For example, 50,000,000 of 200,000,000 bytes gives
                        // 25. An unknown (-1) or zero total shows 0.
                        final int progress = bytesTotal > 0 ? (int) ((((long) bytesDownloaded) * 100)/((long) bytesTotal)) : 0;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // A 25-character title shows as its first 19 characters.
                                titleView.setText((title.length() > maxTitleLength) ? title.substring(0, maxTitleLength) : title);
                                pathView.setText(localPath);
                                sizeView.setText(AppUtils.formatProgress(progress, bytesTotal));
                                percentageView.setText(progress + "%");
                                progressBar.setProgress(progress);
                            }
                        });
                        cursor.close();
                        Thread.sleep(500);
                    }
                } catch (Exception e)
                {
                    e.getMessage();
                }
            }
        }).start();
    }

    /**
     * Drops a finished or failed download from this list at the index where it stands now, as rows
     * above it may have left since it was bound, and from MainActivity.queuedDownloads by id, as an
     * earlier main screen's thread may have dropped it there already.
     */
    class RowRemover implements Runnable
    {
        Long downloadId;

        RowRemover(Long downloadId)
        {
            this.downloadId = downloadId;
        }

        @Override
        public void run()
        {
            int position = downloadIds.indexOf(downloadId);
            if (position < 0) return;
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, downloadIds.size());
            downloadIds.remove(position);
            MainActivity.queuedDownloads.remove(downloadId);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount()
    {
        return downloadIds.size();
    }

    public QueueViewHolder inflateViewHolder(ViewGroup parent, int viewType)
    {
        return new QueueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_queue_adapter, parent, false));
    }

    public void bindItem(QueueViewHolder holder, int position)
    {
        try
        {
            // A row bound again to the download it shows keeps its tracking thread; bound to another
            // one, it gets a new thread and the old one stops. Exceptions raised while starting it
            // are discarded.
            if (downloadIds.get(position).equals(holder.titleView.getTag())) return;
            holder.titleView.setTag(downloadIds.get(position));
            trackProgress(holder.titleView, holder.pathView, holder.progressBar, holder.sizeView, holder.percentageView, downloadIds.get(position), activity);
        } catch (Exception e)
        {
        }
    }

    @Override
    public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position)
    {
        bindItem(holder, position);
    }

    /**
     * One queue row, whose remove button cancels that download.
     */
    class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView pathView;
        TextView percentageView;
        private ProgressBar progressBar;
        LinearLayout removeButton;
        TextView sizeView;
        TextView titleView;

        QueueViewHolder(View v)
        {
            super(v);
            titleView = (TextView) v.findViewById(R.id.title);
            pathView = (TextView) v.findViewById(R.id.path);
            sizeView = (TextView) v.findViewById(R.id.megabyte);
            percentageView = (TextView) v.findViewById(R.id.percentage);
            progressBar = (ProgressBar) v.findViewById(R.id.progress);
            removeButton = (LinearLayout) v.findViewById(R.id.remover);
            removeButton.setOnClickListener(this);
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.remover:
                    try
                    {
                        // Taken once: the row has no adapter position once its removal is notified.
                        int position = getAdapterPosition();
                        ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadIds.get(position));
                        downloadIds.remove(position);
                        DownloadQueueAdapter.this.notifyItemRemoved(position);
                        DownloadQueueAdapter.this.notifyItemRangeChanged(position, downloadIds.size());
                        MainActivity.queuedDownloads.remove(position);
                        return;
                    } catch (Exception e) {return;}

            }
        }
    }
}
