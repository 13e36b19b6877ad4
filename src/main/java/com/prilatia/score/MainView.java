/*
 * Builds the app's main window as three stacked panes (jwc, other exam, user) that a RadioGroup
 * toolbar switches between by visibility. In the constructor the view registers itself with
 * MainViewManager. That manager fills the panes, and other classes reach this view through it.
 * Checking a tab rebuilds that pane only when its Session flag is set, then updates the title bar
 * and shows the pane. getWindowParms assigns toolBar, so it must run before getContent or any
 * method that touches the toolbar. Jwc results come back through updateJwcView, and refresh either
 * starts a background grade refresh or first asks for a verification code.
 */
package com.prilatia.score;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.prilatia.base.network.LeanCloudManager;
import com.prilatia.base.network.NetDetector;
import com.prilatia.base.view.StyleEditText;
import com.prilatia.base.view.ViewPager;
import com.prilatia.bean.JwcInfo;
import com.prilatia.bean.OtherExamInfo;
import com.prilatia.db.JwcDbManager;
import com.prilatia.db.OtherExamDbManager;
import com.prilatia.framework.PageFrame;
import com.prilatia.framework.Session;
import com.prilatia.framework.WeToast;
import com.prilatia.score.jwc.dbservice.SearchDbManager;
import com.prilatia.utils.DialogUtile;
import com.prilatia.utils.ImageUtile;
import com.prilatia.utils.JsonUtile;
import com.prilatia.window.AppEngine;
import com.prilatia.window.WindowManager;
import com.prilatia.window.WindowProxy;
import com.telverex.wecheckscore.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainView extends WindowProxy {
	public RadioGroup toolBar;
	public LinearLayout jwcView;
	public LinearLayout otherView;
	public LinearLayout userView;
	
	private MainViewManager mainViewManager;
	private Context context;
	
	/**
	 * Built lazily by showRefreshDialog and reused on later calls; the cancel button sets it back
	 * to null so the next call builds a fresh dialog.
	 */
	public AlertDialog refreshDialog = null;
	// 教务处View
	public ViewPager jwc_viewPager;
	
	private ImageView vCodeImg;
	private LayoutInflater inflater;

	public ListView other_listView;
	// 单独考试View
	public List<OtherExamInfo> otherExamList;

	private FrameLayout rootLayout;
	
	/**
	 * Null until a binding succeeds, and null again after unbinding; showRefreshDialog and
	 * getCurrentSchoolItem read its school id.
	 */
	public JwcInfo jwcInfo=null;
	
	/**
	 * Flag values compared by updateJwcView; refresh(int) uses its own literal codes 0 and 5
	 * instead.
	 */
	public static int REFRESH=0;
	public static int BINDING=1;
	public static int UNBINDING=2;
	
	

	
	/**
	 * The tag is the class name string, the same key updateWindowParms passes to getWindowByTag to
	 * find this window again.
	 */
	public MainView() {
		setTag(this.getClass().toString());
		context = AppEngine.getInstance().getApplicationContext();
		
		mainViewManager = MainViewManager.getInstance();
		mainViewManager.setMainView(this);
	}
	
	
	
	@Override
	public View getContent() {

		// All three panes stay attached; switching tabs only changes their visibility.
		rootLayout = new FrameLayout(context);
		rootLayout.setBackgroundColor(context.getResources().getColor(R.color.bg));
		jwcView = new LinearLayout(context);
		otherView = new LinearLayout(context);
		userView = new LinearLayout(context);

		rootLayout.addView(jwcView);
		rootLayout.addView(otherView);
		rootLayout.addView(userView);
		
		((RadioButton)toolBar.findViewById(R.id.toolbar_jwc)).setChecked(true);

		return rootLayout;
	}
	
	
	@Override
	public PageFrame.WindowParms getWindowParms() {
		
		// Kept in a field because showRefreshDialog inflates its layout with it later.
		inflater=LayoutInflater.from(AppEngine.getInstance()
				.getApplicationContext());
		
		windowParms.isTitileBarEnable=true;
		windowParms.isToolBarEnable=true;
		
		windowParms.ToolBarView=inflater.inflate(R.layout.toolbar, null);
		
		
		// The root of the toolbar layout must be a RadioGroup for this cast.
		toolBar=(RadioGroup)windowParms.ToolBarView;
		
		toolBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// An unrecognized id leaves all three panes hidden.
				int jwcViewVisible=View.GONE;
				int otherViewVisible=View.GONE;
				int userViewVisible=View.GONE;
				
				
				switch (checkedId) {
				case R.id.toolbar_jwc:
					// A set flag means the pane needs building; it is cleared first so the pane is
					// built once per setting of the flag.
					if(Session.isInitedJwc) {
						Session.isInitedJwc=false;
						mainViewManager.initJwcView();
					}
					
					jwcViewVisible=View.VISIBLE;
					otherViewVisible=View.GONE;
					userViewVisible=View.GONE;
					
					break;
				case R.id.toolbar_otherExam :
					if(Session.isInitedOther) {
						Session.isInitedOther=false;
						mainViewManager.initOtherView();
						
						// After building the pane, this fetches updated exam grades; a timeout or
						// a null result leaves the pane as just built.
						LeanCloudManager.getInstance().getUpdateExamGrade(null, new FunctionCallback<Object>() {
							@Override
							public void done(Object object, AVException e) {
								if (NetDetector.isTimeOut()) {
									return;
								}
								if(object==null)
									return;
								
								Log.v("123", object.toString());
								
								JsonUtile.getUpdateExamGrade(object.toString());
								
								// The list is cleared and refilled in place from
								// OtherExamDbManager for the current AVUser, so its object
								// identity is kept for anything holding it.
								otherExamList.clear();
								otherExamList.addAll(
										OtherExamDbManager.getInstance()
										.getAllByUser(AVUser.getCurrentUser().getObjectId()));
								DialogUtile.dismissWaitDialog();
								// When initNoneOtherView returns false, an existing list view's
								// adapter is refreshed; if no list view exists yet, the pane is
								// built.
								if(!mainViewManager.initNoneOtherView()){
									if(other_listView!=null){
										MainViewManager.MyOtherAdapter adapter=(MainViewManager.MyOtherAdapter) other_listView.getAdapter();
										adapter.notifyDataSetChanged();
									}
									else {
										mainViewManager.initOtherView();
									}
								}
							}
						});
					}
					
					jwcViewVisible=View.GONE;
					otherViewVisible=View.VISIBLE;
					userViewVisible=View.GONE;
				
					break;
					
				case R.id.toolbar_usercenter :
					if(Session.isInitedUser) {
						Session.isInitedUser=false;
						mainViewManager.initUserView();
					}
					jwcViewVisible=View.GONE;
					otherViewVisible=View.GONE;
					userViewVisible=View.VISIBLE;
				
					break;

				default:
					break;
				}
				
				// The title bar is updated before the panes change visibility; the default case
				// leaves the window parameters untouched.
				updateWindowParms(checkedId);
				
				if(jwcView!=null)
					jwcView.setVisibility(jwcViewVisible);
				if(otherView!=null)
					otherView.setVisibility(otherViewVisible);
				if(userView!=null)
					userView.setVisibility(userViewVisible);
			}
		});
		
		return super.getWindowParms();
	}

	
	/**
	 * Sets the title text and the right-hand title button for the chosen tab. On the jwc tab the
	 * button starts a refresh with no verification params, and on the other-exam tab it opens an
	 * ExamListViewProxy window. The other-exam case leaves the left button as it was.
	 */
	private void updateWindowParms(final int checkedId) {
			switch (checkedId) {
			case R.id.toolbar_jwc:
				windowParms.titlecneterText="教务处";
				windowParms.titleleftImageID=-1;
				windowParms.titleleftclick=null;
				windowParms.titlerightImageID=R.drawable.refresh;
				windowParms.titlerightclick=new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						refreshInBackGround(null);
					}
				};

				break;
			case R.id.toolbar_otherExam:
				windowParms.titlecneterText="考证";
				windowParms.titlerightImageID=R.drawable.add;
				windowParms.titlerightclick=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppEngine.getInstance()
						.getWindowManager()
						.createWindow(new ExamListViewProxy());
					}
				};
				break;
				
			case R.id.toolbar_usercenter:
				windowParms.titlecneterText="我";
				windowParms.titlerightImageID=-1;
				windowParms.titlerightclick=null;
				break;
				
			default:
				break;
			}
				
			WindowManager manager=AppEngine.getInstance().getWindowManager();
			// The update is pushed only when the manager holds at least one window, using the tag
			// set in the constructor.
			if( manager.getWindowSize()>0) {
				manager.getWindowByTag(MainView.class.toString()).updateWindow(windowParms);
			}
	}

	
	/*
	 * flag: 1绑定, 0 刷新, 2解绑
	 */
	public boolean updateJwcView(String info,SearchDbManager.SchoolItem schoolItem,String acount,int flag){

		// REFRESH: a false result from JsonUtile.jwcUpdated returns false before any view is
		// rebuilt; the elapsed nanoTime is logged.
		if(flag==REFRESH) {
			long time = System.nanoTime();
			if(! JsonUtile.jwcUpdated(info, jwcInfo)) {
				return false;
			}
			long time2 = System.nanoTime();
			Log.v("time",""+(time2-time));
		}
	
		else if(flag==BINDING) {
			long time = System.nanoTime();				
			// BINDING: replaces jwcInfo with freshly parsed info; when parsing fails it returns
			// false before anything is stored.
			jwcInfo= JsonUtile.getJwcInfo(info);
			
			if(jwcInfo==null) {
				return false;
			}
			
			// The bound school id and account are stored on the record before it is inserted into
			// JwcDbManager.
			jwcInfo.setSchool_id(schoolItem.getId());
			jwcInfo.setAccount(acount);
			JwcDbManager.getInstance().insert(jwcInfo);
			mainViewManager.initUserView();
			long time2 = System.nanoTime();
			Log.v("time",""+(time2-time));
		}
		
		
		else if(flag==UNBINDING) {
			// UNBINDING returns early, so the jwc pane rebuild below is skipped.
			jwcInfo=null;
			mainViewManager.initUnBindingView();
			mainViewManager.initUserView();
			return true;
		}
		// REFRESH, BINDING and any other flag value reach here. For example, flag 1 with parsable
		// info inserts the record, rebuilds the user pane, rebuilds the jwc pane, moves the pager
		// to page 1, selects the jwc tab and returns true.
		mainViewManager.initJwcView();
		
		if(jwc_viewPager!=null) {
			jwc_viewPager.setCurrentItem(1);
		}
		((RadioButton)toolBar.findViewById(R.id.toolbar_jwc)).setChecked(true);
		return true;
	}
	

	public void clearCourseStatus() {
		
	}
	
	/**
	 * A null exam skips the insert and list update, but the tab switch and window trimming below
	 * still happen.
	 */
	public void updateOtherExamView(OtherExamInfo otherExam) {
		
		if(otherExam!=null) {
			OtherExamDbManager.getInstance().addOtherExam(otherExamList,otherExam);
	
			// If the pane's first child is a ListView, the list already exists and only its
			// adapter needs notifying; otherwise the pane is rebuilt.
			if(otherView.getChildAt(0) instanceof ListView){
				MainViewManager.MyOtherAdapter adapter = (MainViewManager.MyOtherAdapter) other_listView.getAdapter();
				adapter.notifyDataSetChanged();
			}
			else {
				mainViewManager.initOtherView();
			}
		}
	
		((RadioButton)toolBar.findViewById(R.id.toolbar_otherExam)).setChecked(true);
		
		WindowManager windowManager = AppEngine.getInstance().getWindowManager();
		// Removes the second-from-top window until two remain. With four windows it removes
		// position 2 and then position 1, keeping the bottom window and the one that was on top.
		while(windowManager.getWindowSize()>2) {
			windowManager.removeWindow(windowManager.getWindowSize()-2);
		}

	
	}
	
	public SearchDbManager.SchoolItem getCurrentSchoolItem(){
		if(jwcInfo==null){
			return null;
		}
		// The numeric school id is turned into a string for the SearchDbManager lookup.
		return SearchDbManager.getInstance().getSchoolItem(""+jwcInfo.getSchool_id());
	}
	
	/**
	 * Code 0 refreshes without verification params, code 5 asks for a verification code first, and
	 * any other code does nothing.
	 */
	public void refresh(int flag) {
		switch (flag) {

		case 0:
			refreshInBackGround(null);
			break;
			
		case 5:
			showRefreshDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Requires a non-null jwcInfo because every image load reads its school id.
	 */
	private void showRefreshDialog() {
		
		// When the dialog is being reused, a new verification image is loaded before it is shown
		// again.
		if(vCodeImg!=null)
			ImageUtile.setVCodeImg(vCodeImg,jwcInfo.getSchool_id());
		if(refreshDialog==null ) {
			// The session id is cleared only when the dialog is built; the commit button later
			// sends whatever Session.getSession_id returns then.
			Session.clearSessionId();
			View refreshDialogView = inflater.inflate(R.layout.refresh_dialog_layout, null);
			Button cancle = (Button) refreshDialogView.findViewById(R.id.cancel);
			Button commit = (Button) refreshDialogView.findViewById(R.id.commit);
			vCodeImg = (ImageView) refreshDialogView.findViewById(R.id.vCodeImage);
			ImageUtile.setVCodeImg(vCodeImg, jwcInfo.getSchool_id());
			vCodeImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					// Tapping the image loads a new verification image.
					ImageUtile.setVCodeImg(vCodeImg, jwcInfo.getSchool_id());
				}
			});
			final EditText vCodeText = (EditText) refreshDialogView.findViewById(R.id.vCodeText);
			vCodeText.addTextChangedListener(new StyleEditText.DisableChineseWatcher(vCodeText,null));
			
			
			refreshDialog = new AlertDialog.Builder(AppEngine.getInstance().getWindowManager().getMainActivity())
			.setTitle("需要重新验证")
			.setView(refreshDialogView).create();

			cancle.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Setting the field to null makes the next showRefreshDialog call build a new
					// dialog and clear the session again.
					refreshDialog.dismiss();
					refreshDialog= null;
				}
			});
			commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String vCodeStr = vCodeText.getText().toString();
					// An empty code shows a toast and sends no request; the dialog stays open.
					if(TextUtils.isEmpty(vCodeStr)) {
						WeToast.show("验证码不能为空");
					}
					else {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("verifycode", vCodeStr);
						params.put("session_id", Session.getSession_id());
						refreshInBackGround(params);
					}
				}

			});
			
			
			// With outside touches disabled and the back and search keys consumed, the cancel
			// button is the only way to close the dialog by hand.
			refreshDialog.setCanceledOnTouchOutside(false);
			refreshDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_SEARCH||keyCode==KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		} 
		refreshDialog.show();
	}
	
	
	/**
	 * Shows the wait dialog, then requests updated grades. The result goes to an inner
	 * RefreshCallBack bound to mainViewManager. params is null for a plain refresh and carries
	 * verifycode and session_id after the dialog.
	 */
	private void refreshInBackGround(Map<String, Object> params) {
		DialogUtile.showWaitDialog("刷新等待","等等看，说不定有惊喜哦");
		LeanCloudManager.getInstance().getJwcUpdateGrade(params, mainViewManager.new RefreshCallBack());
	}


}
