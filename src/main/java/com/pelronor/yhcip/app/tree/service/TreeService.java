package com.pelronor.yhcip.app.tree.service;

import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.service.Service;

import java.util.List;

/**
 * Tree service.
 */
public interface TreeService extends Service {

	/**
	 * 获取树List
	 * @param treeCode 树的标识，可以设置单独标识，支持多树实现
	 * @param user 用户主体
	 * @param resourceId 主键，作为树的根节点，null表示第一层
	 * @param urlVariable url参数
	 * @param defaultSelectNodeId 默认选择的树节点ID
	 * @return 树节点的封装数据结构（List）
	 */
	public List getTreeNodesList(String treeCode, IUser user, String resourceId,
			String urlVariable, String defaultSelectNodeId);
}
