/*
 * Lets the user pick one report reason for a dynamic, identified by dynamicId_report, from a
 * two-column grid and passes that choice to a listener. The list given to the constructor is both
 * shown by the adapter and scanned by getSelect, and taps on items reach adapter.setSelect through
 * childClickListener. Confirming with no reason marked shows a toast and leaves the dialog open.
 * Confirming with one reports it and closes, and cancel only closes.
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
import com.ky.youke.listener.ReportTypeSelectForDynamicListener;
import com.ky.youke.utils.ToastUtil;

import java.util.List;

public class ReportDialogForDynamic extends BaseDialog {

    private Context context;
    private List<ReportTypeBean> list;
    private MyGridLayoutManager layoutManager;
    private ReportTypeAdapter adapter;
    private ReportTypeSelectForDynamicListener listener;
    /**
     * Passed unchanged to selectReport so the listener knows which dynamic is being reported.
     */
    private int dynamicId_report;

    /**
     * Used when the system re-creates the dialog; BaseDialog then closes it.
     */
    public ReportDialogForDynamic() {
    }

    public ReportDialogForDynamic(List<ReportTypeBean> list, Context context, ReportTypeSelectForDynamicListener listener, int dynamicId_report) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        this.dynamicId_report = dynamicId_report;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With back and outside touches off, only the confirm and cancel buttons end the dialog.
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

        // The listener field is set up during construction, so it is non-null before onCreateView
        // registers it.
        adapter.setOnItemChildClickListener(childClickListener);

        tv_sure.setOnClickListener(v -> {
            ReportTypeBean selectBean = getSelect();
            if (selectBean == null) {
                ToastUtil.showToast_S(context, "请选择类型");
            } else {
                listener.selectReport(selectBean, dynamicId_report);
                dismiss();
            }
        });
        tv_cancle.setOnClickListener(v -> {
            dismiss();
        });
        return view;
    }

    /**
     * Only clicks on the item_report_type child select a reason; other child views are ignored.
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
     * Scans in list order and returns the first bean with isSelect true, or null when the list is
     * empty or nothing is marked. It sees only what setSelect recorded on these same beans.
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
