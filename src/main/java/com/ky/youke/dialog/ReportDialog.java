/*
 * Lets the user pick one report reason for a comment from a two-column grid, then passes that
 * choice to a listener along with the comment id and the commenter's uid. The caller's reason list
 * is shown by the adapter and later scanned by getSelect, and a tap on an item goes through
 * childClickListener to adapter.setSelect. Confirming with no reason selected shows a toast and
 * keeps the dialog open. Confirming with one calls selectReport and closes, and cancel just
 * closes.
 */
package com.ky.youke.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.ReportTypeAdapter;
import com.ky.youke.base.BaseDialog;
import com.ky.youke.bean.dynamic.ReportTypeBean;
import com.ky.youke.custom.MyGridLayoutManager;
import com.ky.youke.custom.MyItemDecoration;
import com.ky.youke.listener.ReportTypeSelectListener;
import com.ky.youke.utils.ToastUtil;

import java.util.List;

public class ReportDialog extends BaseDialog {

    private Context context;
    private List<ReportTypeBean> list;
    private MyGridLayoutManager layoutManager;
    private ReportTypeAdapter adapter;
    private ReportTypeSelectListener listener;
    /**
     * Both are passed through unchanged to selectReport, so the listener knows which comment and
     * which commenter are being reported.
     */
    private int commentId_report, commentUid_report;

    /**
     * Used when the system re-creates the dialog; BaseDialog then closes it.
     */
    public ReportDialog() {
    }

    public ReportDialog(List<ReportTypeBean> list, Context context, ReportTypeSelectListener listener, int commentId_report, int commentUid_report) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        this.commentId_report = commentId_report;
        this.commentUid_report = commentUid_report;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With back and outside touches disabled, only the confirm or cancel button can close the
        // dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.dialog_report, container);
        RecyclerView recyclerView = view.findViewById(R.id.rv_report);
        TextView tv_sure = view.findViewById(R.id.tv_report_sure);
        TextView tv_cancle = view.findViewById(R.id.tv_report_cancle);

        layoutManager = new MyGridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ReportTypeAdapter(R.layout.item_report_type, list, context);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new MyItemDecoration(0, 20));

        // childClickListener is a field set up when the object is constructed, so it is already
        // non-null when it is registered here.
        adapter.setOnItemChildClickListener(childClickListener);

        tv_sure.setOnClickListener(v -> {
            ReportTypeBean selectBean = getSelect();
            if (selectBean == null) {
                ToastUtil.showToast_S(context, "请选择类型");
            } else {
                listener.selectReport(selectBean, commentId_report, commentUid_report);
                dismiss();
            }
        });
        tv_cancle.setOnClickListener(v -> {
            dismiss();
        });
        return view;
    }

    /**
     * Only clicks on the child view with id item_report_type count; clicks on other child views of
     * the item are ignored.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter1, view, position) -> {
        //单选点击
        if (view.getId() == R.id.item_report_type) {
            doSelect(position);
        }
    };

    private void doSelect(int position) {
        adapter.setSelect(position);
    }

    /**
     * Returns the first bean whose isSelect is true, in list order; an empty list or no marked
     * bean gives null. The result depends on setSelect marking the beans of this same list.
     */
    private ReportTypeBean getSelect() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelect()) {
                return list.get(i);
            }
        }
        return null;
    }
}
