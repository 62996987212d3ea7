/*
 * Shows download entries in a RecyclerView, each with a thumbnail, a file name, a progress text in
 * megabytes and a status button. The status value of each DownloadFileModel picks the button.
 * Status 1 shows a pause icon that pauses the download through DownloadManager. Statuses 2 and 4
 * show a start icon whose tap calls downloadPhotos with the file url, the IOUtils path for the
 * file name and the photo id. Status 3 hides the button. setDownloadFileList replaces the list,
 * while addItem and removeItem change it in place with positional notifications.
 */
package com.evtenor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenor.HFApplication;
import com.evtenor.activity.R;
import com.evtenor.dao.DownloadManager;
import com.evtenor.dao.model.DownloadFileModel;
import com.evtenor.utils.HFinalBitmap;
import com.evtenor.utils.IOUtils;
import com.evtenor.utils.PictureSizeUtil;
import com.evtenor.utils.T;
import com.evtenor.utils.res.ResUrlType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DownloadFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener{
    private Context mContext;
	private String TAG = getClass().getSimpleName();
    private HFinalBitmap mHfinalBitmap;
    private List<DownloadFileModel> downloadList = new ArrayList<DownloadFileModel>();
    private DownloadManager mDownLoadManager;
    
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private OnRemoveClickListener listener;
	
	/**
	 * Looks up the four row views once per created holder so that binding only sets their content.
	 */
	class DownloadViewHolder extends RecyclerView.ViewHolder{
    	ImageView downloadFileIv;
    	TextView fileNameTv;
    	TextView downloadInfoTv;
    	ImageView downloadStatusIv;
	    	
    	public DownloadViewHolder(View view) {
    		super(view);
    		
    		downloadFileIv = (ImageView) view.findViewById(R.id.iv_download_photo);
    		fileNameTv = (TextView) view.findViewById(R.id.tv_file_name);
    		downloadInfoTv = (TextView) view.findViewById(R.id.tv_download_info);
    		downloadStatusIv = (ImageView) view.findViewById(R.id.tv_download_status);
    	}
    }
	
    public DownloadFileAdapter(Context context) {
        mHfinalBitmap = HFinalBitmap.create(context);
        mDownLoadManager = DownloadManager.getInstance(context);
        mContext = context;
    }
    
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
    	mOnItemClickListener = listener;
    }
    
    public void setDownloadFileList(List<DownloadFileModel> downloadFileList) {
        this.downloadList = downloadFileList;
        this.notifyDataSetChanged();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	// Passes the parent with attachToRoot false, so the row gets layout params from the parent
    	// while the RecyclerView adds the view itself.
    	View v = LayoutInflater.from(mContext).inflate(R.layout.download_file_item, parent, false);
        return new DownloadViewHolder(v);
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	final DownloadFileModel downloadFile = downloadList.get(position);
    					
    	// The thumbnail is requested twice as wide as tall; if getPix(120) yields 180, the loader
    	// is asked for 360 by 180.
    	if (downloadFile.getPhotoId() != 0) {
    		int size = PictureSizeUtil.getPix(120);
    		mHfinalBitmap.display(((DownloadViewHolder) viewHolder).downloadFileIv, downloadFile.getPhotoId()+"", size * 2, size, ResUrlType.HEAD_PHOTO_GET, true);
    	}
    	
    	((DownloadViewHolder) viewHolder).fileNameTv.setText(downloadFile.getFileName());
    	
    	long soFarBytes;
    	// For status 3 the total is shown as the progress, so the text reads as full whatever the
    	// stored so-far count is.
    	if (downloadFile.getDownloadStatus() == 3)
    		soFarBytes = downloadFile.getTotalBytes();
    	else
        	soFarBytes = downloadFile.getSofarBytes();
    	long totalBytes = downloadFile.getTotalBytes();
    	
    	Log.e(TAG, "downloadFile.getDownloadId()===" + downloadFile.getDownloadId() + "soFarBytes===" + soFarBytes + "totalBytes" + totalBytes);

        // Dividing by 1024*1024 with no rounding mode is exact because the divisor is a power of
        // two, so every quotient terminates; 1,572,864 bytes gives 1.5, shown as 1.50M, and the
        // pattern keeps two decimals and at least one integer digit.
        DecimalFormat df = new DecimalFormat("#####0.00");
        BigDecimal bdsoFar = new BigDecimal(soFarBytes);
        BigDecimal bdtotalBytes= new BigDecimal(totalBytes);
        BigDecimal bdM = new BigDecimal(1024*1024);
    	((DownloadViewHolder) viewHolder).downloadInfoTv.setText(df.format(bdsoFar.divide(bdM))  + "M" + "/" + df.format(bdtotalBytes.divide(bdM)) + "M");
    	
    	((DownloadViewHolder) viewHolder).downloadStatusIv.setVisibility(View.VISIBLE);
    	if (downloadFile.getDownloadStatus() == 1){
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setImageResource(R.drawable.download_pause_icon);
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	            	// Uses the id of the model captured at bind time, not the holder's current
	            	// position.
	            	mDownLoadManager.pause(downloadFile.getDownloadId());
				}
			});
    	}
    	else if (downloadFile.getDownloadStatus() == 2){
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setImageResource(R.drawable.download_start_icon);
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            // The toast is posted to the UI thread before the download call is made.
		            HFApplication.getInstance().runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    T.showShort(HFApplication.getContext(), "正在下载中");
		                }
		            });
					// Rebuilds the target path from the file name on each tap, so a renamed model
					// would download to a different file.
					mDownLoadManager.downloadPhotos(downloadFile.getFileUrl(), IOUtils.getDownloadFile(downloadFile.getFileName()).getPath(), downloadFile.getPhotoId());
				}
			});
    	}
    	else if (downloadFile.getDownloadStatus() == 3){
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setVisibility(View.INVISIBLE);
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setOnClickListener(null);
    	}
    	else if (downloadFile.getDownloadStatus() == 4){
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setImageResource(R.drawable.download_start_icon);
    		((DownloadViewHolder) viewHolder).downloadStatusIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            HFApplication.getInstance().runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    T.showShort(HFApplication.getContext(), "正在下载中");
		                }
		            });
					// Same start action as the status 2 branch, with the same toast and path.
					mDownLoadManager.downloadPhotos(downloadFile.getFileUrl(), IOUtils.getDownloadFile(downloadFile.getFileName()).getPath(), downloadFile.getPhotoId());
				}
			});
    	}
    }
    
	/**
	 * 当前页list中条目
	 */
	@Override
	public int getItemCount() {
		return downloadList.size();
	}

	/**
	 * 每个位置对应一个类型
	 */
	@Override
	public int getItemViewType(int position) {
		// Every position is its own view type, so the recycled pool only reuses a holder at the
		// same position; onCreateViewHolder ignores viewType and inflates the same layout for all
		// of them.
		return position;
	}

	@Override
	public void onClick(View view) {
		// Forwards only when a listener is set; the adapter itself is the View.OnClickListener, so
		// rows must have it registered elsewhere for this to run.
		if(mOnItemClickListener != null){
			mOnItemClickListener.onItemClick(view);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(mOnItemClickListener != null){
			mOnItemClickListener.onItemLongClick(v);
		}
		// Returning false reports the long click as not consumed.
		return false;
	}

	public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view);
        void onItemLongClick(View view);
    }
	//删除子条目接口
	public interface OnRemoveClickListener{
		void onRemoveClick(int position);
	}
	//给删除接口提供set
	public void setOnRemoveClickListener(OnRemoveClickListener listener) {
		this.listener = listener;
	}
	
    //添加item
  	public void addItem(DownloadFileModel itemData, int position) {
  		// Inserts at the index and shifts later items up, so the position must be from 0 to
  		// getItemCount(); notifyItemInserted redraws only that range with an animation.
  		downloadList.add(position, itemData);
  		notifyItemInserted(position);//此方法会局部更新数据，有动画效果，如果不需要动画，可以使用notifyDataSetChanged()
  	}

  	//删除item
  	public void removeItem(int position) {
  		// Removes by index and shifts later items down before telling the RecyclerView which slot
  		// went away.
  		downloadList.remove(position);
  		notifyItemRemoved(position);
  	}
}
