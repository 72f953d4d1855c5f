/*
 * Builds a flat list of department tree nodes for a department chosen by the caller or taken from
 * the user's last login. Each node is a map, and its parentId links it to its parent. The first
 * entry is always the root department's map, followed by the departments the entity service
 * returns for that department. When the flags set through the setters are on, role-scope nodes and
 * user nodes follow. The entity service must be injected before getTreeNodesList is called.
 */
package com.pelronor.yhcip.app.tree.service.impl;

import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.Department;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScopeInfo;
import com.pelronor.yhcip.app.organization.domain.User;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.tree.service.TreeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract organization tree service implementation.
 */
public abstract class AbstractOrganizationTreeServiceImpl extends BaseService implements
		TreeService {
	/**
	 * When true, a node for each role scope returned for the department is added under that
	 * department.
	 */
	private boolean includeRoleScope = false;
	/**
	 * When true, a node for every user from getAllUsers is added under that user's department,
	 * whatever department the tree starts from.
	 */
	private boolean includeUser = false;
	private OrganizationEntityService entityService;
	public List getTreeNodesList(String treeCode, IUser user, String departId,
			String urlVariable, String defaultSelectNodeId) {
		List list = new ArrayList();
		Map rootItemMap = new HashMap();
		
		if(null!=user){
			// An explicit departId wins and only an empty one is replaced; for example, a null
			// departId with last login department "d1" gives a tree rooted at "d1".
			if(ValidateUtil.isNotEmpty(user.getLastLoginDepartId()) && ValidateUtil.isEmpty(departId))
				departId = user.getLastLoginDepartId();
		}
		// If departId is empty or no department is found, the root map stays empty but is still
		// added as the first element, so callers always get at least one entry.
		if(ValidateUtil.isNotEmpty(departId)){
			Department dpt = this.entityService.getDepart(departId);
			
			if(null!=dpt){
				rootItemMap.put("id", dpt.getDepartId());
				rootItemMap.put("name", dpt.getName());
				// getDepartType must be non-null here because equals is called on it; department
				// types other than "1" and "2" get no iconSkin.
				rootItemMap.put("departType", dpt.getDepartType());
				
				// 顶级节点的样式
				if (dpt.getDepartType().equals("2")) {
					rootItemMap.put("iconSkin", "tree-depart-area");
				} else if (dpt.getDepartType().equals("1")) {
					rootItemMap.put("iconSkin", "tree-depart-labor");
				}
			}
			
		}
		list.add(rootItemMap);
		List departList = this.entityService.getDeparts(departId);
		List<Department> rootList = new ArrayList<Department>();
		// 组装部门树
		for (int i = 0; i < departList.size(); i++) {
			Department dpt = (Department) departList.get(i);
				
			// Departments without a parent are kept out of the node list, so a top department
			// appears only through the root map.
			if (ValidateUtil.isEmpty(dpt.getParentDepartId())) {
				rootList.add(dpt);
				continue;
			}
			
			Map itemMap = new HashMap();
			itemMap.put("id", dpt.getDepartId());
			itemMap.put("name", dpt.getName());
			itemMap.put("orderId", dpt.getOrderId());
			itemMap.put("parentId", dpt.getParentDepartId());
			itemMap.put("departType", dpt.getDepartType());

			if (dpt.getDepartType().equals("1")) {
				itemMap.put("iconSkin", "tree-depart-labor");
			} else if (dpt.getDepartType().equals("2")) {
				itemMap.put("iconSkin", "tree-depart-area");
			}
			list.add(itemMap);
		}

		//组装角色树
		if(includeRoleScope){
			List roleInfoList = this.entityService.getAllRoleScopeInfos(departId);
			for(int i=0;i<roleInfoList.size();i++){
				RoleScopeInfo roleInfo = (RoleScopeInfo) roleInfoList.get(i);
				Map itemMap = new HashMap();
				// The id joins role and department; for example, role "r1" in department "d2"
				// gives "r1_d2", so one role scoped to several departments yields distinct nodes.
				itemMap.put("id",roleInfo.getRoleId()+"_"+roleInfo.getDepartId());
				itemMap.put("name",roleInfo.getName());
				itemMap.put("title",roleInfo.getName());
				if(ValidateUtil.isNotEmpty((String)itemMap.get("url"))){
					itemMap.put("url",(String)itemMap.get("url") + ((((String)itemMap.get("url")).indexOf("?")<0)?"?":"&") + "dto(__roleId)=" +roleInfo.getRoleId() + "&dto(__departId)=" +roleInfo.getDepartId());
				}
				itemMap.put("parentId",roleInfo.getDepartId());
				// getType must be non-null; only administrator role scopes get this icon, and
				// other types keep the default.
				if(roleInfo.getType().equals(Role.CONSTANT_ADMINISTRATOR)){
					itemMap.put("nodeIcon", "roleScope2.jpg");
				}
				list.add(itemMap);
			}
		}

		//组装用户树
		if(includeUser){
			List userList = this.entityService.getAllUsers();
			for (int i = 0; i < userList.size(); i++) {
				User u = (User) userList.get(i);
				
				Map itemMap = new HashMap();
				itemMap.put("id",u.getUserId());
				itemMap.put("name",u.getName());
				itemMap.put("title",u.getName());
				if(ValidateUtil.isNotEmpty((String)itemMap.get("url"))){
					itemMap.put("url",itemMap.get("url"));
				}
				itemMap.put("parentId",u.getDepartId());
				list.add(itemMap);
			}
		}

		// Nodes come back in insertion order: root, departments, role scopes, then users.
		return list;
	}


	
	public void setEntityService(OrganizationEntityService entityService) {
		this.entityService = entityService;
	}

    public void setIncludeRoleScope(boolean includeRoleScope) {
        this.includeRoleScope = includeRoleScope;
    }

    public void setIncludeUser(boolean includeUser) {
        this.includeUser = includeUser;
    }
}
