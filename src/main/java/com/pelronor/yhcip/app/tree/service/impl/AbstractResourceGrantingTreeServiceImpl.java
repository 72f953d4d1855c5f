/*
 * Builds a flat list of menu nodes granted to a user, optionally narrowed to one menu type derived
 * from a role. getTreeNodesList first resolves the role and its type through the entity service.
 * It then fetches menus through the granting security service, either merged across every role
 * scope of the user or for the user's last login role. Each resource is finally turned into a map
 * linked to its parent by parentId. All three services are set through setters before use.
 */
package com.pelronor.yhcip.app.tree.service.impl;

import com.pelronor.sysframework.organization.IMenu;
import com.pelronor.sysframework.organization.IOrganizationService;
import com.pelronor.sysframework.organization.IUser;
import com.pelronor.sysframework.service.AppManager;
import com.pelronor.sysframework.service.BaseService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.organization.domain.Role;
import com.pelronor.yhcip.app.organization.domain.RoleScope;
import com.pelronor.yhcip.app.organization.service.OrganizationEntityService;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.service.GrantingSecurityService;
import com.pelronor.yhcip.app.tree.service.TreeGrantService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract resource granting tree service implementation.
 */
public abstract class AbstractResourceGrantingTreeServiceImpl extends BaseService
		implements TreeGrantService {
	/**
	 * When true, which is the default, no url is put on menu nodes.
	 */
	private boolean descPriority = true;
	private GrantingSecurityService securityService;
	private OrganizationEntityService entityService;
	private IOrganizationService organizationService;
	public List getTreeNodesList(String treeCode, IUser user,
			String resourceId, boolean includePage, String roleId,
			String departId) {
		String newRoleId = null;
		String type = null;
		// With both roleId and departId, the role comes from the matching role scope; with only
		// roleId it is used as given. With neither, or only departId, type stays null and is
		// passed as null.
		if(null!=roleId && null!=departId){
			newRoleId = entityService.getRoleScope(roleId, departId).getRoleId(); 
		}else if(null!=roleId){
			newRoleId = roleId;
		}
		if(null!=newRoleId){
			String roleType = this.entityService.getRole(newRoleId).getType();
			// A business operator role filters to business menus and an administrator role to
			// administrate menus. Other role types leave the filter null.
			if (roleType.equals(Role.CONSTANT_BUSINESSOPERATOR)) {
				type = Menu.CONSTANT_MENUTYPE_BUISNESSOPERATE;
			} else if (roleType.equals(Role.CONSTANT_ADMINISTRATOR)) {
				type = Menu.CONSTANT_MENUTYPE_ADMINISTRATE;
			}
		}
		
			
		List resourceList = new ArrayList();
		List list = new ArrayList();
		// When the system config splitRolePermission is the string "false", the menus are the
		// union of those granted under each of the user's role scopes, merged through a set.
		// Otherwise only the last login role counts. The user argument must be non-null on both
		// paths.
		if("false".equals(AppManager.getSysConfig("splitRolePermission")) && user.getUserId()!=null){
			List roleScopeList = this.organizationService.getRoleScopes(user.getUserId());
			Set resSet = new HashSet(); 
			for(int i=0;i<roleScopeList.size();i++){
				resSet.addAll(securityService.getGrantedAllMenus("", ((RoleScope)roleScopeList.get(i)).getRoleId(),((RoleScope)roleScopeList.get(i)).getDepartId(), includePage, type));
			}
			resourceList = new ArrayList(resSet); 
			// The set loses order, so the list is sorted by ascending orderId, which must be
			// non-null.
			Collections.sort(resourceList, new Comparator() {
				public int compare(Object first, Object second) {
					IMenu firstMenu = (IMenu) first;
					IMenu secondMenu = (IMenu) second;
					return firstMenu.getOrderId().intValue() - secondMenu.getOrderId().intValue();
				}
			});
		}else{
			// Without a last login department the role-only lookup is used; otherwise the role and
			// department lookup is used.
			if (null == user.getLastLoginDepartId()) {
				resourceList = securityService.getGrantedAllMenus("", user.getLastLoginRoleId(), includePage, type);
			} else {
				resourceList = securityService.getGrantedAllMenus("", user.getLastLoginRoleId(), user.getLastLoginDepartId(), includePage, type);
			}
		}
		

		
		Menu mn = null;
		AbstractManagedResource amr = null;
		Map itemMap = null;
		for (int i = 0; i < resourceList.size(); i++) {
			amr = (AbstractManagedResource) resourceList.get(i);
			itemMap = new HashMap();
			itemMap.put("id", amr.getResourceId());
			itemMap.put("name", amr.getName());
			itemMap.put("title", amr.getName());
			itemMap.put("orderId", amr.getOrderId());
			itemMap.put("policy", amr.getPolicy());
			if (amr.isMenu()) {
				mn = (Menu) amr;
				// Menus whose policy is "3" are skipped after their map is built, so they never
				// reach the list; getPolicy must be non-null.
				if (mn.getPolicy().equals("3")) {
					continue;
				}
				if (ValidateUtil.isNotEmpty(mn.getUnselectImage()))
					itemMap.put("nodeIcon", mn.getUnselectImage());
				if (ValidateUtil.isNotEmpty(mn.getSelectImage()))
					itemMap.put("openNodeIcon", mn.getSelectImage());
				// The function url is exposed only when descPriority is false.
				if (!descPriority) {
					itemMap.put("url", mn.getFunctionUrl());
				}
			}
			// Non-menu resources carry only the common fields plus parentId, with no icons or url.
			itemMap.put("parentId", amr.getParentId());
			list.add(itemMap);
		}
		return list;
	}

	public void setSecurityService(GrantingSecurityService securityService) {
		this.securityService = securityService;
	}

	public void setDescPriority(boolean descPriority) {
		this.descPriority = descPriority;
	}

	public void setEntityService(OrganizationEntityService entityService) {
		this.entityService = entityService;
	}

    public void setOrganizationService(IOrganizationService organizationService) {
        this.organizationService = organizationService;
    }

}
