/*
 * Lists reward entries for homework and chores. The word text decides the title label, the content
 * shown and the picture, while the reward type and deal flags decide the status icon and the deal
 * button's state. Rows are recycled through a ViewHolder tag. The deal button gets the listener
 * from setOnCheckListener, and the Reward as its tag, only when the reward type is "1".
 */
package com.drademex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.entity.Reward;

import java.util.ArrayList;
import java.util.List;

public class RewardAdapter extends BaseAdapter {
	/**
	 * Read at bind time; it must be set through setOnCheckListener before rows are bound, or type
	 * "1" rows get a null listener.
	 */
	public View.OnClickListener listener;
	LayoutInflater inflater;
	List<Reward> rewards = new ArrayList<Reward>();
	public RewardAdapter(Context context, List<Reward> rewards) {
		this.context = context;
		this.rewards = rewards;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.rewards.size();
	}

	@Override
	public Object getItem(int position) {
		return this.rewards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_reward, null);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_item_title);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.iv_type = (ImageView) view.findViewById(R.id.item_type);
			holder.iv_deal_item = (ImageView) view.findViewById(R.id.iv_deal_item);
			holder.iv_item_image_reward = (ImageView) view
					.findViewById(R.id.iv_item_image_reward);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
			// Clears the content text and both background images; the title is always rewritten
			// below.
			resetViewHolder(holder);
		}
		Reward reward = this.rewards.get(position);
		String content = reward.getWordtext();
		// The first matching branch wins, so text containing the homework word takes this branch
		// even if it also contains a subject prefix such as "math_".
		if (content.contains("作业")) {
			holder.tv_title.setText("作业 :  " + reward.getNumm());
			holder.tv_content.setText(content);
			holder.iv_item_image_reward
					.setBackgroundResource(R.drawable.work_together_small);
		} 
		else if (content.contains("chinese_")) {
			holder.tv_title.setText("语文作业 :  " + reward.getNumm());
			System.out.println("zhangsan content: " + content.substring(8));
			// Drops 8 characters, the length of "chinese_": "chinese_poem" shows "poem". This
			// removes the prefix only when the text begins with it.
			holder.tv_content.setText(content.substring(8));
			holder.iv_item_image_reward
					.setBackgroundResource(R.drawable.work_together_small);
		} else if (content.contains("math_")) {
			holder.tv_title.setText("数学作业 :  " + reward.getNumm());
			// 5 is the length of "math_", so "math_sums" shows "sums".
			holder.tv_content.setText(content.substring(5));
			holder.iv_item_image_reward
					.setBackgroundResource(R.drawable.work_together_small);
		} else if (content.contains("english_")) {
			holder.tv_title.setText("英语作业 :  " + reward.getNumm());
			// 8 is the length of "english_".
			holder.tv_content.setText(content.substring(8));
			holder.iv_item_image_reward
					.setBackgroundResource(R.drawable.work_together_small);
		} else if (content.contains("others_")) {
			holder.tv_title.setText("其它作业 :  " + reward.getNumm());
			// 7 is the length of "others_".
			holder.tv_content.setText(content.substring(7));
			holder.iv_item_image_reward
					.setBackgroundResource(R.drawable.work_together_small);
		} else {
			holder.tv_title.setText("任务 :  " + reward.getNumm());
			holder.tv_content.setText("任务 :  " + content);
			// The string switch uses exact equality: four known chore names each get their own
			// picture, and any other text gets the generic image.
			switch (content) {
			case "叠被子":
				holder.iv_item_image_reward
						.setBackgroundResource(R.drawable.bed_reward);
				break;
			case "打扫卫生":
				holder.iv_item_image_reward
						.setBackgroundResource(R.drawable.work_reward);
				break;
			case "整理玩具":
				holder.iv_item_image_reward
						.setBackgroundResource(R.drawable.game_reward);
				break;
			case "自己洗澡":
				holder.iv_item_image_reward
						.setBackgroundResource(R.drawable.wach_reward);
				break;
			default:
				holder.iv_item_image_reward
						.setBackgroundResource(R.drawable.qita_reward);
				break;
			}
		}
		String type = reward.getRewardtype();
		// The reward type must be non-null, since a string switch on null throws
		// NullPointerException. Types other than "0" and "1" leave the status icon cleared and the
		// deal button as it was.
		switch (type) {
		case "0":
			holder.iv_type.setBackgroundResource(R.drawable.check_no);
			holder.iv_deal_item.setBackgroundResource(R.drawable.type_wait);
			holder.iv_deal_item.setClickable(false);
			break;
		// Type "1" first gets an active deal button with the listener and tag, then the deal flag
		// refines it: "0" keeps it active, and "1" shows the finished image and disables clicks.
		case "1":
			holder.iv_type.setBackgroundResource(R.drawable.check_yes);
			holder.iv_deal_item.setBackgroundResource(R.drawable.iv_deal_btn);
			holder.iv_deal_item.setOnClickListener(listener);
			holder.iv_deal_item.setTag(reward);
		
			String deal_state = reward.getDeal();
			switch (deal_state) {
			case "0":
				holder.iv_deal_item.setBackgroundResource(R.drawable.iv_deal_btn);
				break;
			case "1":
				// Must come after setOnClickListener above, since attaching a listener makes the
				// view clickable again.
				holder.iv_deal_item.setClickable(false);
				holder.iv_deal_item.setBackgroundResource(R.drawable.iv_deal_all);
				break;
			default:
				break;
			}
			
			break;

		default:
			break;
		}
		return view;
	}
	
	public class ViewHolder {
		private TextView tv_title;
		private TextView tv_content;
		private ImageView iv_type;
		private ImageView iv_item_image_reward;
		ImageView iv_deal_item;
	}
	
	private Context context;

	/**
	 * The status icon is only set for types "0" and "1", so clearing it here leaves other types
	 * blank instead of showing a recycled row's icon.
	 */
	private void resetViewHolder(ViewHolder mHolder) {
		mHolder.tv_content.setText(null);
		mHolder.iv_type.setBackground(null);
		mHolder.iv_item_image_reward.setBackground(null);
	}

	public void setOnCheckListener(View.OnClickListener listener) {
		this.listener = listener;

	}

}
