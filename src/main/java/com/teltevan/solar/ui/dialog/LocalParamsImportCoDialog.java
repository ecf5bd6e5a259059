/*
 * Lists the files FileUtil finds under the storage name "params_co" and, on confirm, reads the
 * chosen file and passes its whole text to the listener. show packs the caller's view id, layout
 * and listener into the arguments, and onCreate restores them. onCreateView then inflates that
 * layout and fills the list through bindEvents. ParamsReadAdapter keeps the selection, so onClick
 * asks it for the path instead of tracking row clicks here.
 */
package com.teltevan.solar.ui.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.teltevan.solar.AppContext;
import com.teltevan.solar.R;
import com.teltevan.solar.adapter.ParamsReadAdapter;
import com.teltevan.solar.base.BaseDialogFrag;
import com.teltevan.solar.bean.FileParams;
import com.teltevan.solar.utils.FileUtil;
import com.lordetor.rmremote.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalParamsImportCoDialog extends BaseDialogFrag implements View.OnClickListener {

    private ListView mListView;
    private ParamsReadAdapter mParamsReadAdapter;
    /**
     * Rows given to the adapter. They are built once in bindEvents and end up in the reverse of
     * the storage order.
     */
    private List<FileParams> mFileParams = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args;
        args = getArguments();
        if (args != null) {
            mViewId = args.getInt( BUNDLE_VIEW_ID );
            mLayoutId = args.getInt( BUNDLE_LAYOUT_ID );
            mOnResultListner = (OnResultListner) args.get( BUNDLE_RESULT );
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate( mLayoutId, container, false );
        bindEvents( view );
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //背景透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //点击空白处不取消
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
    }

    private void bindEvents( View view ) {
        mListView = view.findViewById( R.id.listView);
        view.findViewById( R.id.btn_confirm ).setOnClickListener( this );
        view.findViewById( R.id.btn_cancel ).setOnClickListener( this );

        // A null list leaves mFileParams empty. The adapter is still created, so the list simply
        // shows no rows.
        List<String> fileList = FileUtil.readFileListFromStorage("params_co");
        if( fileList != null ) {
            for (int idx = 0; idx < fileList.size(); idx++) {
                String path = fileList.get(idx);
                // The file name is the last piece after splitting on the separator. For example,
                // "dir/params_co/x.txt" gives "x.txt".
                String[] strs = fileList.get(idx).split(File.separator);
                String filename = null;
                if( strs.length > 0 ) {
                    filename = strs[ strs.length - 1 ];
                }
                // Numbers start at 1 in storage order. The reverse below flips the display order
                // but keeps the numbers, so for files x then y the list shows y numbered 2 above x
                // numbered 1.
                FileParams fileParams = new FileParams(idx + 1, filename, path);
                mFileParams.add(fileParams);
            }
            Collections.reverse( mFileParams );
        }
        mParamsReadAdapter = new ParamsReadAdapter( AppContext.getInstance(), mFileParams, R.layout.item_params_read );
        mListView.setAdapter( mParamsReadAdapter );
    }

    @Override
    protected View onSubCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;
            case R.id.btn_confirm:
                // The adapter reports the chosen path. An empty path makes confirm do nothing, and
                // the dialog stays open.
                String path = mParamsReadAdapter.getFilePath();
                if( path.length() > 0 ) {
                    String data = FileUtil.readFileFromStorage(path);
                    // With a listener, the file text goes to it under mViewId, a success message
                    // is shown and the dialog closes. Without one, a failure message is shown and
                    // the dialog stays open. The cast needs the host activity to be a
                    // BaseActivity.
                    if( mOnResultListner != null ) {
                        mOnResultListner.onResult( mViewId, data );
                        ((BaseActivity)getActivity()).showMesssage( getString( R.string.m_import_success ) );
                        this.dismiss();
                    } else {
                        ((BaseActivity)getActivity()).showMesssage( getString( R.string.m_import_failure ) );
                    }
                }
                break;
        }
    }

    /**
     * Packs the arguments that onCreate reads. The listener is stored as a Serializable, and the
     * fragment tag is the view id as text.
     */
    public static void show( FragmentActivity activity, int viewId, int layoutId, BaseDialogFrag.OnResultListner onResultListner ) {
        Bundle args = new Bundle();
        args.putInt( BUNDLE_VIEW_ID, viewId );
        args.putInt( BUNDLE_LAYOUT_ID, layoutId );
        args.putSerializable( BUNDLE_RESULT, onResultListner );
        LocalParamsImportCoDialog fragment = new LocalParamsImportCoDialog();
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), String.valueOf( viewId ) );
    }

}
