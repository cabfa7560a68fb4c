/*
 * Renders handling records, one string map per row, into my_handle_item rows through a cached
 * ViewHolder. Each row shows the content and creation time, a handled or unhandled label with the
 * reply text, and an evaluation icon picked from Score. The values are copied into instance fields
 * on every getView call, so those fields only ever hold the row bound most recently.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.qinghailigong.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HandleRecordAdapter extends BaseAdapter {

  private Context context;
  private String content, createTime, doneFlag, doneContent, scoreFlag;
  private LayoutInflater inflater;
  private String score;
  /**
   * Each map is read by the keys Content, CreateTime, DoneFlag, DoneContent, ScoreFlag and Score;
   * DoneFlag and ScoreFlag must be present because equals is called on them, and Score must be
   * present whenever ScoreFlag is not "0".
   */
  private ArrayList<HashMap<String, String>> records;

  public HandleRecordAdapter(Context context, ArrayList<HashMap<String, String>> records) {
    this.context = context;
    this.records = records;
    inflater = LayoutInflater.from(context);

  }

  @Override
  public int getCount() {
    return records.size();
  }

  @Override
  public Object getItem(int i) {
    return records.get(i);
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    // Child views are found once, when a row is first inflated, and kept in a ViewHolder set as
    // the row's tag; recycled rows read the holder back.
    if (view == null) {
      view = inflater.inflate(R.layout.my_handle_item, viewGroup, false);
      holder = new ViewHolder();
      holder.contentView = view.findViewById(R.id.advice_item_content);
      holder.timeView = view.findViewById(R.id.advice_item_time);
      holder.handledView = view.findViewById(R.id.has_handle);
      holder.resultView = view.findViewById(R.id.handled_result);
      holder.evaluateIcon = view.findViewById(R.id.evaluate_result);
      holder.splitLine = view.findViewById(R.id.split_line);
      holder.resultLayout = view.findViewById(R.id.result_layout);
      holder.resultView = view.findViewById(R.id.handled_result);
      holder.evaluateLayout = view.findViewById(R.id.evaluate_layout);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    content = records.get(i).get("Content");
    createTime = records.get(i).get("CreateTime");
    doneFlag = records.get(i).get("DoneFlag");
    doneContent = records.get(i).get("DoneContent");
    scoreFlag = records.get(i).get("ScoreFlag");
    score = records.get(i).get("Score");

    holder.contentView.setText(content);
    holder.timeView.setText(createTime);

    // 0-未处理，其它-已处理
    if (doneFlag.equals("0") && scoreFlag.equals("0")) {
      holder.resultLayout.setVisibility(View.GONE);
    } else {
      holder.resultLayout.setVisibility(View.VISIBLE);
    }
    // The result area and its DoneContent text show only for handled records; for example,
    // DoneFlag "1" shows the processed label plus the reply text.
    if (doneFlag.equals("0")) {
      holder.handledView.setText(R.string.untreated_type);
      holder.resultLayout.setVisibility(View.GONE);
    } else {
      holder.handledView.setText(R.string.processed_type);
      holder.resultLayout.setVisibility(View.VISIBLE);
      holder.resultView.setText(doneContent);
    }

    // ScoreFlag 0-未评价；Score 1-不满意 2-一般 3-满意 其它-超乎满意
    if (scoreFlag.equals("0")) {
      // Unscored records hide the evaluation area, so their Score value is never read.
      holder.evaluateLayout.setVisibility(View.GONE);
    } else {
      holder.evaluateLayout.setVisibility(View.VISIBLE);
      // Score is compared as a string: "1", "2" and "3" each pick their own icon, and any other
      // value, such as "4", falls through to the last one.
      if (score.equals("1")) {
        holder.evaluateIcon.setImageResource(R.drawable.discontent_selected);
      } else if (score.equals("2")) {
        holder.evaluateIcon.setImageResource(R.drawable.general_selected);
      } else if (score.equals("3")) {
        holder.evaluateIcon.setImageResource(R.drawable.satisfaction_selected);
      } else {
        holder.evaluateIcon.setImageResource(R.drawable.fabulous_selected);
      }
    }

    return view;
  }

  private class ViewHolder {
    TextView contentView;
    TextView timeView;
    TextView handledView;
    TextView resultView;
    ImageView evaluateIcon;
    View splitLine;
    LinearLayout resultLayout;
    LinearLayout evaluateLayout;
  }
}
