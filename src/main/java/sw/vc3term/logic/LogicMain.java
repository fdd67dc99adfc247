/*
 * Wraps one LogicMainImpl behind null-checked forwarding methods: init creates and initializes the
 * implementation, release tears it down and drops it, and every call in between is passed straight
 * on. When no implementation exists, because init never ran or release already did, each method
 * returns a fixed fallback instead of failing. The feature accessors hand out the implementation's
 * parts typed as the LogicDef interfaces.
 */
package sw.vc3term.logic;

import android.content.Context;

import sw.pub.LogFile;
import sw.vc3term.logic.LogicDef.IConfig;
import sw.vc3term.logic.LogicDef.IList;
import sw.vc3term.logic.LogicDef.IMisc;
import sw.vc3term.logic.LogicDef.IModeChairman;
import sw.vc3term.logic.LogicDef.IModeFree;
import sw.vc3term.logic.LogicDef.IModeHWorksConf;
import sw.vc3term.logic.LogicDef.IModeMember;
import sw.vc3term.logic.LogicDef.IPreview;
import sw.vc3term.logic.LogicDef.WorkMode;

public class LogicMain{
    private final static String TAG = "LogicMain";
    /**
     * Null before init and after release, which is the state every method below checks.
     */
    private LogicMainImpl impl = null;

    //创建并初始化逻辑层实现
    public boolean init(Context context){
        LogFile.i(TAG, "init LogicMain, version:"+ LogicDef.version);
        
        // The field is assigned before impl.init runs, so the object stays in place and reachable
        // even when init returns false.
        impl = new LogicMainImpl();
        return impl.init(context);
    }

    //释放逻辑层实现
    public void release(){
        if(impl != null){
        	// Release first, then clear, so a second release call does nothing.
        	impl.release();
        	impl = null;
        }
        
        LogFile.i(TAG, "release LogicMain");
    }

    //登录服务器
    public int login(String mcuIP, String userName, String password){//返回登录错误
        if(impl != null)
        	return impl.login(mcuIP, userName, password);
        // 1 is the fallback login result when no implementation exists, the same value
        // changePassword and getDemoAccount return.
        return 1;
    }

    //退出登录
    public void logout(){
        if(impl != null)
        	impl.logout();
    }
    
    public int changePassword(String UserName, String oldpassword, String newpassword){
        if(impl != null)
        	return impl.changePassword(UserName, oldpassword, newpassword);
        return 1;    	
    }

    //状态迁徙部分
    public void suspend(){
        if(impl != null)
        	impl.suspend();
    }

    public void resume(){
        if(impl != null)
        	impl.resume();
    }

    //获取本地服务器名称
    public String getLocalMcuName(){
        if(impl != null)
        	return impl.getMcuName();
        return null;
    }

    //获取登录用户名
    public String getMyName(){
        if(impl != null)
        	return impl.getUserName();
        return null;
    }

    //获取当前工作模式
    public int getCurWorkMode(){
        if(impl != null)
        	return impl.getModeName();
        // Without an implementation the mode reads as FREE (1).
        return WorkMode.FREE;
    }

    //获取各功能接口
    public IConfig config(){
        // The implementation's accessor names differ from these public names: config maps to
        // getLogicListener, preview to getRecordMode, modeFree to getNormalMode and modeMember to
        // getSpeakMode.
        if(impl != null)
        	return impl.getLogicListener();
    	return null;
    }
    
    public IList list(){
        if(impl != null)
        	return impl.getMemberList();
    	return null;
    }

    public IPreview preview(){
        if(impl != null)
        	return impl.getRecordMode();
    	return null;
    }

    public IModeFree modeFree(){
        if(impl != null)
        	return impl.getNormalMode();
    	return null;
    }

    public IModeChairman modeChairman(){
        if(impl != null)
        	return impl.getChairmanMode();
    	return null;
    }

    public IModeMember modeMember(){
        if(impl != null)
        	return impl.getSpeakMode();
    	return null;
    }

    public IModeHWorksConf modeHWorksConf(){
        if(impl != null)
        	return impl.getHWorksConf();
    	return null;
    }
    
    public IMisc misc(){
        if(impl != null)
        	return impl.getMisc();
    	return null;
    }
    
    //用于测试帐号获取
    public int getDemoAccount(String sFilePath, String[] sTestAccounts){
        if(impl != null)
        	return impl.getDemoAccount(sFilePath, sTestAccounts);
        return 1;
    }
    
    //获取sdk状态指示
    //状态：1是否已登录
    public int getSDKStatus(int statusCode){
        if(impl != null)
        	return impl.getLoginState(statusCode);
        // -1 is returned when no implementation exists.
        return -1;
    }	
    
    /**
     * Reports only whether an implementation object exists, so it returns true after init even
     * when impl.init returned false.
     */
    public boolean IsLogicInit(){ return impl != null; }
}
