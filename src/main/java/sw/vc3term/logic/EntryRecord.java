package sw.vc3term.logic;

/**
 * One record of an EntryTable: a pending request or answer tied to a scheduler task.
 */
class EntryRecord {
	public int type      =    0; // 状态; 3 表示已解除
	public String name   = null; // 对方名称
	public int sub       =    0;
	public int slot      =    0; // 命令码, 如 121, 128, 132
	public int taskId    =    0; // 定时任务号, 也作事务号
	public Object data   = null; // 附加数据
}
