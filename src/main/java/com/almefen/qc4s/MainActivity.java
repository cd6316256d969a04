/*
 * Drives the main screen: each tile's image button opens another screen, and its touch listener
 * switches the tile background between shape_011 on press and shape_01 on release. A background
 * thread polls MyService's static position and nearest-outlet map every two seconds. It posts
 * numbered codes to myHandler, which is the only code that changes the views: 1 shows the progress
 * dialog, 2 fills the nearest-outlet labels, 3 hides the dialog, and 4 and 5 show toasts. The
 * forum tile fetches its list on another thread, hands it to ForumListActivity through a static
 * field and reports back through the same handler. onDestroy sets quiet so the polling loop ends,
 * then stops both services.
 */
package com.almefen.qc4s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.dto.CommonParam;
import com.almefen.service.ForumService;
import com.almefen.service.MainService;
import com.almefen.service.Task;
import com.almefen.view.ForumListActivity;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *@ClassName MainActivity  天津车4S主界面
 *@Description  主界面
 */
public class MainActivity extends Activity {
	ImageButton nearButton;//最近网点
	ImageButton searchButton;//查询
	ImageButton talkButton;//4S店讨论区
	ImageButton collectButton;//收藏
	ImageButton aboutButton;//关于
	ImageButton dialButton;//拨号按钮
	ImageButton mapButton;//电子地图
	ImageButton quitButton;//退出按钮
	TextView telephoneNum;//电话号码
	TextView nameText;//店名
	TextView zyppText;//主营品牌
	TextView addText;//地址
	TextView distanceText;//距离
	LinearLayout layout_near;
	LinearLayout layout_search;
	LinearLayout layout_collect;
	LinearLayout layout_about;
	LinearLayout layout_talk;
	LinearLayout layout_info;
	TextView text_collect;
	TextView text_about;
	/**
	 * onDestroy writes this on the UI thread and the polling thread reads it on each pass;
	 * volatile makes the write visible, so the loop ends within one two-second sleep.
	 */
	volatile boolean quiet = false;//标识是否退出对地位置变更服务的监听
    /**
     * Starts true, so the map button shows a toast until the polling thread has seen a
     * nearest-outlet map; it goes back to true after five empty polls in a row.
     */
    boolean noLocation = true;
    /**
     * Reset to 0 whenever a map is found; the polling loop wraps it back to 0 after 300.
     */
    int count = 0;//count*2秒没收到地理位置信息,则提示
	/**
	 * Copy of MyService's nearest-outlet map, taken by the polling thread just before it posts
	 * code 2; the handler renders from this field.
	 */
	Map<String, String> minDisMap;
	/**
	 * Last coordinates rendered; they start empty, so the first reading that comes with a
	 * nearest-outlet map counts as a change.
	 */
	String lat_me = "";
	String lon_me = "";
	/**
	 * Replaced on each code 1 message; codes 2 to 5 dismiss whichever dialog is current, if it is
	 * showing.
	 */
	ProgressDialog pd;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        MobclickAgent.update(this);//友盟 自动获取版本更新信息
        
        layout_near = (LinearLayout)this.findViewById(R.id.linearLayout6);
        layout_search = (LinearLayout)this.findViewById(R.id.linearLayout7);
        layout_collect = (LinearLayout)this.findViewById(R.id.linearLayout11);
        layout_about = (LinearLayout)this.findViewById(R.id.linearLayout12);
        layout_talk = (LinearLayout)this.findViewById(R.id.linearLayout9);
        layout_info = (LinearLayout)this.findViewById(R.id.linearLayout10);
        text_collect = (TextView)this.findViewById(R.id.textView10);
        text_about = (TextView)this.findViewById(R.id.textView11);
        
        nearButton = (ImageButton)this.findViewById(R.id.imageButton1);
        nearButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,Near1Activity.class);
				startActivity(intent);
			}});
        // Returning false leaves the event unconsumed, so the click listener above still fires;
        // this listener only changes the tile background.
        nearButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_near.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_near.setBackgroundResource(R.drawable.shape_01);
				}
				return false;	//设为可点击
			}});
        
        searchButton = (ImageButton)this.findViewById(R.id.imageButton2);
        searchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,Search1Activity.class);
				startActivity(intent);
			}});
        searchButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_search.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_search.setBackgroundResource(R.drawable.shape_01);
				}
				return false;	//设为可点击
			}});
        
        collectButton = (ImageButton)this.findViewById(R.id.imageButton4);
        collectButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,CollectActivity.class);
				startActivity(intent);
			}});
        collectButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_collect.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_collect.setBackgroundResource(R.drawable.shape_01);
				}
				return false;	//设为可点击
			}});
        // Returns true and so consumes the whole gesture; the label has no click listener, so it
        // starts CollectActivity itself on ACTION_UP.
        text_collect.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_collect.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_collect.setBackgroundResource(R.drawable.shape_01);
				    Intent intent = new Intent(MainActivity.this,CollectActivity.class);
                    startActivity(intent);
				}
				return true;
			}});
        
        
        aboutButton = (ImageButton)this.findViewById(R.id.imageButton5);
        aboutButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,AboutActivity.class);
				startActivity(intent);
			}});
        aboutButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_about.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_about.setBackgroundResource(R.drawable.shape_01);
				}
				return false;	//设为可点击
			}});
        // Same pattern as the collect label, but it launches AboutActivity when the finger is
        // released.
        text_about.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_about.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_about.setBackgroundResource(R.drawable.shape_01);
					Intent intent = new Intent(MainActivity.this,AboutActivity.class);
                    startActivity(intent);
				}
				return true;
			}});
        talkButton = (ImageButton) this.findViewById(R.id.imageButton3);
        talkButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // MainService is started before the fetch and is stopped again in onDestroy.
                Intent intent = new Intent(MainActivity.this, MainService.class);
                startService(intent);
                // Code 1 shows the progress dialog; the worker thread later sends 3 when the list
                // has items, or 5 when it is null or empty, and both codes dismiss it.
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);
                // The forum fetch runs off the UI thread; startActivity is called from this
                // worker, while every view change goes through myHandler.
                new Thread(){
                    public void run(){
                        String fid = "36";
	                    Map<String,String> param  = new HashMap<String,String>();
                        param.put("fid", fid);
                        Task task = new Task(13, param);
                        List list = ForumService.getInstance().getForumList(task);
                        if(list != null && list.size() > 0){
                        	// ForumListActivity takes its list from this static field, so the
                        	// field is set before that activity is started.
                        	ForumListActivity.forumList = list;
                            Intent it = new Intent(MainActivity.this, ForumListActivity.class);
                            it.putExtra("sectionid", fid);
                            it.putExtra("fid", fid);
                            CommonParam.publicName = "4S店讨论区";
                            startActivity(it);
                            Message msg = new Message();
                            msg.what = 3;
                            myHandler.sendMessage(msg);
                        } else { //列表没有数据
                            Message msg = new Message();
                            msg.what = 5;
                            myHandler.sendMessage(msg);
                        }
                    }
                }.start();
            }});
        //start 4S店讨论区
        talkButton.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_talk.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_talk.setBackgroundResource(R.drawable.shape_01);
				}
				return false;	//设为可点击
			}});	
        //退出账号
        quitButton = (ImageButton)this.findViewById(R.id.imageButton8);
        quitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setTitle("提示!");
				builder.setMessage("退出账号？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the stored username and hides the button; onResume shows the
						// button again only when a non-empty username is stored.
						MyService.dbservice.removeConfigItem("username");
						quitButton.setVisibility(View.GONE);
					}});
				builder.setNegativeButton("取消",null);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
        });
        
        telephoneNum=(TextView)this.findViewById(R.id.textView7);
        nameText=(TextView)this.findViewById(R.id.textView2);
        zyppText=(TextView)this.findViewById(R.id.textView4);
        addText=(TextView)this.findViewById(R.id.textView5);
        distanceText=(TextView)this.findViewById(R.id.textView8);
        
        //跳转到网点详细信息界面
        nameText.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty name label means no nearest outlet has been rendered yet, so the click
				// does nothing.
				if(!"".equals(nameText.getText().toString().trim())){
					Intent intent = new Intent(MainActivity.this, Near2Activity.class);
					// The nine values are read from MyService's current map, not from the local
					// minDisMap copy, and are passed to the Data constructor in this order.
					Data data = new Data(MyService.getMinDisMap().get("id"), MyService.getMinDisMap().get("name"), 
							MyService.getMinDisMap().get("type"), MyService.getMinDisMap().get("zypp"), MyService.getMinDisMap().get("add"), MyService.getMinDisMap().get("tel"), MyService.getMinDisMap().get("img"),
							MyService.getMinDisMap().get("lat"), MyService.getMinDisMap().get("lon"));
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);//传值到Near2Activity
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}});
        nameText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					layout_info.setBackgroundResource(R.drawable.shape_011);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){
					layout_info.setBackgroundResource(R.drawable.shape_01);
				}
				return false;	//设为可点击
			}
        });
        
        dialButton = (ImageButton)this.findViewById(R.id.imageButton7);
        dialButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Dials whatever the phone label shows at that moment; until the first code 2
				// message the label still holds its layout text.
				Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+telephoneNum.getText().toString()));
				startActivity(intent);
			}
        });
        
        mapButton = (ImageButton)this.findViewById(R.id.imageButton6);
        mapButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// noLocation is written by the polling thread and read here on the UI thread.
				if(noLocation){
					Toast.makeText(MainActivity.this,"无地图信息！",Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(MainActivity.this,LocationMap.class);
					Bundle bundle=new Bundle();
					// Latitude and longitude go to LocationMap as a two-element string array under
					// the key latlon.
					bundle.putStringArray("latlon", new String[]{MyService.getMinDisMap().get("lat"),MyService.getMinDisMap().get("lon")});
					intent.putExtras(bundle);
			        startActivity(intent);
				}
			}});
        
        // Shows the loading dialog at start-up; the first code 2 or code 4 from the polling thread
        // dismisses it.
        Message msg = new Message();
        msg.what = 1;
        myHandler.sendMessage(msg);
        
        //获取显示所需的经纬度信息
        new Thread(){

			public void run(){
				while(!quiet){//退出监听
					// MyService assigns its nearest-outlet map only inside setLatLon, so a
					// non-null value means at least one location fix has arrived.
					if(MyService.getMinDisMap() != null){
				        noLocation = false;
				        count = 0;
						// Re-renders only when either coordinate string differs from the last
						// rendered one; a fix at an unchanged position sends nothing.
						if(!MyService.getLat().equals(lat_me) || !MyService.getLon().equals(lon_me)){
							lat_me = MyService.getLat();
							lon_me = MyService.getLon();
			                // Store the map before sending message 2, because the handler reads
			                // minDisMap rather than anything carried in the message.
			                minDisMap = MyService.getMinDisMap();
			                
			                Message msg = new Message();
					        msg.what = 2;
					        myHandler.sendMessage(msg);
						}
					}else{
						// Counts consecutive two-second polls without a map. After 5 empty polls
						// (about 10 s), code 4 shows the toast once. The count keeps rising and at
						// 301 resets to 0, so the toast repeats at the next count of 5, every 301
						// polls, roughly ten minutes.
						count++;
						if(count >= 5){
							noLocation = true;
							//每隔一段时间提示没有收到地图信息
							if(count > 300){
								count = 0;
							}
							if(count == 5){
								Message msg = new Message();
						        msg.what = 4;
						        myHandler.sendMessage(msg);
							}
						}
					}
					
					// The sleep sets the poll rate and the two-second unit used by count; an
					// interrupt is only printed, and quiet alone ends the loop.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}}.start();

    }
    
	/**
	 * Created during field initialisation on the UI thread, so messages are handled there; both
	 * worker threads use it to reach the views.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
             super.handleMessage(msg);
		     switch (msg.what) {
		     case 1://显示加载动画
		    	 pd = new ProgressDialog(MainActivity.this);
		    	 pd.setMessage("数据加载中...");
		    	 pd.show();				    	
	             break;
		     case 2:
		    	 // Fills the five labels from minDisMap; the distance gets 米 appended, so a dis
		    	 // value of 850 shows as 850米.
		    	 telephoneNum.setText(minDisMap.get("tel"));
		         nameText.setText(minDisMap.get("name"));
		         zyppText.setText("主营："+minDisMap.get("zypp"));
		         addText.setText(minDisMap.get("add"));
		         distanceText.setText(minDisMap.get("dis")+"米");
		         if(pd != null && pd.isShowing()){
		        	 pd.dismiss();
		         }
		         break;
		     case 3://隐藏加载动画
		    	 if(pd != null && pd.isShowing()){
		        	 pd.dismiss();
		         }
	             break;
		     case 4://暂时无法定位
		    	 Toast toast=Toast.makeText(MainActivity.this, "暂时无法获得您的位置信息！", Toast.LENGTH_SHORT);  
		         toast.setGravity(Gravity.CENTER, 0, 0);  
		         toast.show();
		         if(pd != null && pd.isShowing()){
		        	 pd.dismiss();
		         }
		         break;
		     case 5://没有网络
		    	 Toast toast1 = Toast.makeText(MainActivity.this, "请检查联网状态！", Toast.LENGTH_SHORT);
		         toast1.setGravity(Gravity.CENTER, 0, 0);
		         toast1.show();
		         if(pd != null && pd.isShowing()){
		        	 pd.dismiss();
		         }
		         break;
		     }
     }
    };
    
	/**
	 * Only the back key is intercepted: it shows a confirm dialog and returns true, so the default
	 * back handling does not run, and confirming calls finish(); other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag =false;
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("提示!");
			builder.setMessage("退出天津汽车4S店大全？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}});
			// Cancel only dismisses the dialog and the activity stays open.
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			flag =true;
        }
        if(!flag){
			flag=super.onKeyDown(keyCode, event);  
	     }
	     return flag;
	}      
   
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    	
    	// Setting MyService.flag makes the next location fix rebuild the sorted list and the
    	// nearest outlet in MyService.setLatLon.
    	MyService.flag = true;
    	
    	// The quit button is shown only when a non-null, non-empty username is stored.
    	if(!(MyService.dbservice.getConfigItem("username") == null || MyService.dbservice.getConfigItem("username").equals(""))){
	    	quitButton.setVisibility(View.VISIBLE);
    	}
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onStop(){
        super.onStop();
    }
    
    //退出程序清理资源
	public void onDestroy() { 
        super.onDestroy();
        Intent intent = new Intent(this, MyService.class);
        stopService(intent);
        // Ends the polling loop after its current sleep; stopping MyService runs its onDestroy,
        // which removes the location listener and closes the database.
        quiet = true;
        
        Intent intent1 = new Intent(this, MainService.class);
        stopService(intent1);
    }
}
