package com.pelronor.yhcip.app.tree.service;

import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.service.Service;

import java.util.List;

/**
 * Tree granting service.
 */
public interface TreeGrantService extends Service {

	/**
	 * 获取树List
	 * @param treeCode 树的标识，可以设置单独标识，支持多树实现
	 * @param user 用户主体
	 * @param resourceId 主键，作为树的根节点，null表示第一层
	 * @param includePage 是否包含页面（bizFunction）节点
	 * @param roleId 角色
	 * @param departId 部门
	 * @return 树节点的封装数据结构（List）
	 */
	public List getTreeNodesList(String treeCode, IUser user, String resourceId,
			boolean includePage, String roleId, String departId);
}
