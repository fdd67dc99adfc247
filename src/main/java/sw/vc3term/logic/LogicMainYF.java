/*
 * Offers a reduced facade over LogicMainImpl for a login without a password: init and release
 * manage the implementation as LogicMain does, and login sets the registration type through config
 * before logging in. Unlike LogicMain, the methods other than init and release call impl directly,
 * so they must run between init and release. Outside that window impl is null and the call throws
 * NullPointerException.
 */
package sw.vc3term.logic;

import android.content.Context;

import sw.pub.LogFile;
import sw.vc3term.logic.LogicDef.IConfig;
import sw.vc3term.logic.LogicDef.IMisc;
import sw.vc3term.logic.LogicDef.IModeFree;
import sw.vc3term.logic.LogicDef.IPreview;

public class LogicMainYF{
    private final static String logTag = "LogicMainYF";
    /**
     * Holds a default until login replaces it with the caller's address.
     */
    private String serverAddr = "203.0.113.10";
    private LogicMainImpl impl = null;

    //创建并初始化逻辑层实现
    public boolean init(Context context){
        LogFile.i(logTag, "init LogicMain, version:"+ LogicDef.version);
        
        impl = new LogicMainImpl();
        return impl.init(context);
    }

    //释放逻辑层实现
    public void release(){
        if(impl != null){
        	impl.release();
        	impl = null;
        }
        
        LogFile.i(logTag, "release LogicMain");
    }

    //登录服务器
    public int login(String serverIP, String userName){
    	// The caller passes the server's address and the user's name; the user logs in with an
    	// empty password.
    	serverAddr = serverIP;
        // Sets registration before the login call, passing 2 as nRegisterType and 9 as
        // nMaxAccountLen.
        config().setRegisterType(2, 9);
        return impl.login(serverAddr, userName, "");
    }

    //退出登录
    public void logout(){
    	impl.logout();
    }
    
    //获取各功能接口
    public IConfig config(){
    	return impl.getLogicListener();
    }

    public IPreview preview(){
    	return impl.getRecordMode();
    }

    public IModeFree modeFree(){
    	return impl.getNormalMode();
    }

    public IMisc misc(){
    	return impl.getMisc();
    }
}
