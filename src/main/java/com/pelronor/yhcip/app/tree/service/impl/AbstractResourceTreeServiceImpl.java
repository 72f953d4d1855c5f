/*
 * Builds a flat list of resource tree nodes linked by parentId, starting from resourceId. The
 * includePage flag chooses between all resources and menus only. With no user, every item comes
 * from the resource service. With a user, only items granted to the last login role, and
 * department when set, come from the security service. Both services must be injected before use.
 */
package com.pelronor.yhcip.app.tree.service.impl;

import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.service.ResourceService;
import com.pelronor.yhcip.app.security.service.SecurityService;
import com.pelronor.yhcip.app.tree.service.TreeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract resource tree service implementation.
 */
public abstract class AbstractResourceTreeServiceImpl extends BaseService
		implements TreeService {
	private boolean descPriority = true;
	/**
	 * When true, pages and menus are listed; when false, the default, only menus.
	 */
	private boolean includePage = false;
	private SecurityService securityService;
	private ResourceService resourceService;

	public List getTreeNodesList(String treeCode, IUser user,
			String resourceId, String urlVariable, String defaultSelectNodeId) {
		List list = new ArrayList();
		List resourceList = new ArrayList();
		if (this.includePage) {
			// A null user lists everything under resourceId with no grant check.
			if(null==user){
				resourceList = resourceService.getAllResources(resourceId);
			}else{
				// The department-aware lookup is used only when the user has a last login
				// department.
				if (null == user.getLastLoginDepartId()) {
					resourceList = securityService.getGrantedAllResources(resourceId, user.getLastLoginRoleId(),
							null);
				} else {
					resourceList = securityService.getGrantedAllResources(resourceId, user.getLastLoginRoleId(), user.getLastLoginDepartId(),
							null);
				}
			}

		} else {
			if(null == user){
				resourceList = resourceService.getAllMenus(resourceId);
			}else{
				if (null == user.getLastLoginDepartId()) {
					resourceList = securityService.getGrantedAllMenus(resourceId, user.getLastLoginRoleId(), null);
				} else {
					resourceList = securityService.getGrantedAllMenus(resourceId, user.getLastLoginRoleId(), user.getLastLoginDepartId(), null);
				}
			}

		}

		Menu mn = null;
		Map itemMap = null;
		AbstractManagedResource amr = null;
		for (int i = 0; i < resourceList.size(); i++) {
			amr = (AbstractManagedResource) resourceList.get(i);
			itemMap = new HashMap();
			itemMap.put("id", amr.getResourceId());
			itemMap.put("name", amr.getName());
			itemMap.put("title", amr.getName());
			itemMap.put("orderId", amr.getOrderId());
			
			// Unlike the granting tree, no policy filter is applied here, so every returned
			// resource becomes a node.
			if (amr.isMenu()) {
				mn = (Menu) amr;
				if (ValidateUtil.isNotEmpty(mn.getUnselectImage()))
					itemMap.put("nodeIcon", mn.getUnselectImage());
				if (ValidateUtil.isNotEmpty(mn.getSelectImage()))
					itemMap.put("openNodeIcon", mn.getSelectImage());
				// The url is added only when descPriority is false; by default it is true.
				if (!descPriority) {
					itemMap.put("url", mn.getFunctionUrl());
				}
				
			}

			itemMap.put("parentId", amr.getParentId());
			list.add(itemMap);
		}
		return list;
	}

	public void setResourceService(ResourceService resourceService) {
		this.resourceService = resourceService;
	}

	public void setSecurityService(SecurityService securityService) {
		this.securityService = securityService;
	}

	public void setDescPriority(boolean descPriority) {
		this.descPriority = descPriority;
	}

	public void setIncludePage(boolean includePage) {
		this.includePage = includePage;
	}
}
