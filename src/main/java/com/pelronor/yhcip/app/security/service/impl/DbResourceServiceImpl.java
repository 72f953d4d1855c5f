/*
 * Keeps a tree of menus, pages and page items in the database through DAOs that run named
 * statements, and removes any node together with the permission and delegation rows that point at
 * it or at the nodes below it. Create methods fill empty fields with defaults, ask
 * resourceUidService for a new id derived from the parent's id, insert the object and return that
 * same object. Query methods wrap their key in a small parameter map, and most of them return null
 * for an empty key instead of querying. Removal runs in a fixed order: permission rows for
 * descendants, then permission rows for the node itself, then child rows, then the node's own row.
 * Every DAO and the uid service is injected through a setter and must be set before any method is
 * called.
 */
package com.pelronor.yhcip.app.security.service.impl;

import com.pelronor.sysframework.uidgen.service.LevelRuleUidService;
import com.pelronor.sysframework.util.ValidateUtil;
import com.pelronor.yhcip.app.security.dao.ConsignedGrantingDao;
import com.pelronor.yhcip.app.security.dao.ConsignedOperationDao;
import com.pelronor.yhcip.app.security.dao.MenuDao;
import com.pelronor.yhcip.app.security.dao.PageDao;
import com.pelronor.yhcip.app.security.dao.PageItemDao;
import com.pelronor.yhcip.app.security.dao.RoleGrantingDao;
import com.pelronor.yhcip.app.security.dao.RoleOperationDao;
import com.pelronor.yhcip.app.security.dao.RoleScopeGrantingDao;
import com.pelronor.yhcip.app.security.dao.RoleScopeOperationDao;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbResourceServiceImpl extends AbstractResourceServiceImpl {
	/**
	 * Each removal step is preceded by a debug message, so the log shows how far a removal got if
	 * a later delete fails.
	 */
	private Log log = LogFactory.getLog(this.getClass());

	private MenuDao menuDao;
	private PageDao pageDao;
	private PageItemDao pageItemDao;

	private RoleGrantingDao roleGrantingDao;
	private RoleOperationDao roleOperationDao;
	private RoleScopeGrantingDao roleScopeGrantingDao;
	private RoleScopeOperationDao roleScopeOperationDao;

	private ConsignedGrantingDao consignedGrantingDao;
	private ConsignedOperationDao consignedOperationDao;

	/**
	 * Produces the ids for all three resource kinds, always from the id of the parent resource.
	 */
	private LevelRuleUidService resourceUidService;

	public Menu createMenu(Menu menu) {
		// Each default is applied only when the field is empty, so values the caller set
		// explicitly are kept.
		if (ValidateUtil.isEmpty(menu.getPolicy())) {
			menu.setPolicy(true);
		}
		if (ValidateUtil.isEmpty(menu.getRollback())) {
			menu.setRollback(false);
		}
		if (ValidateUtil.isEmpty(menu.getHidden())) {
			menu.setHidden(false);
		}
		if (ValidateUtil.isEmpty(menu.getOrderId())) {
			menu.setOrderId(0);
		}
		// The new id depends on parentMenuId, so that field must be set before this call;
		// getMenuLevel later derives depth from the id's length.
		menu.setMenuId(resourceUidService.getUid(menu.getParentMenuId()));
		this.menuDao.insert("menu.insertMenu", menu);
		// Returns the same instance it received, now holding the generated id.
		return menu;
	}

	public List getAllMenus() {
		// Runs the same statement as the filtered variants but with no keys, so the statement
		// itself decides what an unfiltered query returns.
		return this.menuDao.queryForList("menu.getMenus", new HashMap(0));
	}

	public List getAllMenus(String superMenuId) {
		// 处理没有最顶级菜单情况
		if (ValidateUtil.isEmpty(superMenuId)) {
			return getAllMenus();
		}

		Map param = new HashMap();
		param.put("superMenuId", superMenuId);
		return this.menuDao.queryForList("menu.getMenus", param);
	}

	public List getChildMenus(String parentMenuId) {
		if (ValidateUtil.isEmpty(parentMenuId)) {
			// Returns null rather than an empty list, so callers must check for null.
			return null;
		}

		Map param = new HashMap();
		param.put("parentMenuId", parentMenuId);
		return this.menuDao.queryForList("menu.getMenus", param);
	}

	public List getChildPages(String menuId) {
		if (ValidateUtil.isEmpty(menuId)) {
			return null;
		}

		Map param = new HashMap();
		param.put("menuId", menuId);
		return this.pageDao.queryForList("page.getPages", param);
	}

	public Menu getMenu(String menuId) {
		if (ValidateUtil.isEmpty(menuId)) {
			return null;
		}

		Map param = new HashMap();
		param.put("menuId", menuId);
		return (Menu) this.menuDao.queryForObject("menu.getMenuByKey", param);
	}

	public Menu getMenuByShortId(String shortId) {
		if (ValidateUtil.isEmpty(shortId)) {
			return null;
		}
		// Unlike getMenu, this passes the raw string as the statement parameter instead of a map.
		return (Menu) this.menuDao.queryForObject("menu.getMenuByShortId", shortId);
	}

	public void removeMenu(String menuId) {
		if (ValidateUtil.isEmpty(menuId)) {
			return;
		}

		// One map is reused across every delete below, so operator and operateTime travel with
		// each call.
		Map param = new HashMap();
		// 删除菜单下级的所有权限许可，包括权限、操作、作用域和委托
		param.put("superResourceId", menuId);
		// The same fixed operator string and the current system time are passed to each delete.
		param.put("operator", "9999999999");
		param.put("operateTime", getSysTimestamp());

		log.debug("删除下级资源的角色授权权限");
		// This first pass matches on superResourceId, meaning resources below the menu; the six
		// DAOs cover role grants, role operations, role scope grants, role scope operations and
		// both kinds of delegation.
		this.roleGrantingDao.delete("roleGranting.deleteRoleGrantingByDTO", param);
		log.debug("删除下级资源的角色操作权限");
		this.roleOperationDao.delete("roleOperation.deleteRoleOperationByDTO", param);
		log.debug("删除下级资源的角色作用域授权权限");
		this.roleScopeGrantingDao.delete("roleScopeGranting.deleteRoleScopeGrantingByDTO", param);
		log.debug("删除下级资源的角色作用域操作权限");
		this.roleScopeOperationDao.delete("roleScopeOperation.deleteRoleScopeOperationByDTO", param);

		log.debug("删除下级资源的授权权限委派");
		this.consignedGrantingDao.delete("consignedGranting.deleteConsignedGrantingByDTO", param);
		log.debug("删除下级资源的操作权限委派");
		this.consignedOperationDao.delete("consignedOperation.deleteConsignedOperationByDTO", param);

		// Removing superResourceId before adding resourceId makes the second pass target only the
		// menu itself rather than both sets of keys at once.
		param.remove("superResourceId");
		param.put("resourceId", menuId);

		log.debug("删除菜单的角色授权权限");
		this.roleGrantingDao.delete("roleGranting.deleteRoleGrantingByDTO", param);
		log.debug("删除菜单的角色操作权限");
		this.roleOperationDao.delete("roleOperation.deleteRoleOperationByDTO", param);
		log.debug("删除菜单的角色作用域授权权限");
		this.roleScopeGrantingDao.delete("roleScopeGranting.deleteRoleScopeGrantingByDTO", param);
		log.debug("删除菜单的角色作用域操作权限");
		this.roleScopeOperationDao.delete("roleScopeOperation.deleteRoleScopeOperationByDTO", param);

		log.debug("删除菜单的授权权限委派");
		this.consignedGrantingDao.delete("consignedGranting.deleteConsignedGrantingByDTO", param);
		log.debug("删除菜单的操作权限委派");
		this.consignedOperationDao.delete("consignedOperation.deleteConsignedOperationByDTO", param);

		// 删除菜单下级的页面控件、页面和菜单
		param.put("superMenuId", menuId);
		param.put("superPageId", menuId);
		log.debug("删除下级页面控件");
		this.pageItemDao.delete("pageItem.deletePageItemByDTO", param);
		log.debug("删除下级页面");
		this.pageDao.delete("page.deletePageByDTO", param);
		log.debug("删除下级菜单");
		this.menuDao.delete("menu.deleteMenuByDTO", param);

		// 删除菜单。
		Map menuParam = new HashMap();
		menuParam.put("menuId", menuId);
		log.debug("删除菜单");
		this.menuDao.delete("menu.deleteMenuByKey", menuParam);
	}

	public void updateMenu(Menu menu) {
		// No defaults or empty checks are applied on update; the object's map form is sent as it
		// is.
		this.menuDao.update("menu.updateMenuByDTO", menu.toMap());
	}

	public PageItem createPageItem(PageItem pageItem) {
		// Page items default to order 0 and policy true, the same defaults createMenu uses for
		// these fields.
		if (ValidateUtil.isEmpty(pageItem.getOrderId())) {
			pageItem.setOrderId(0);
		}
		if (ValidateUtil.isEmpty(pageItem.getPolicy())) {
			pageItem.setPolicy(true);
		}
		// The item id is derived from its page's id, so pageId must be set before this call.
		pageItem.setPageItemId(resourceUidService.getUid(pageItem.getPageId()));
		this.pageItemDao.insert("pageItem.insertPageItem", pageItem);
		return pageItem;
	}

	public List getAllPageItems() {
		return this.pageItemDao.queryForList("pageItem.getPageItems", new HashMap(0));
	}

	public List getAllPageItems(String superResourceId) {
		// There is no empty-key guard here, so an empty superResourceId is passed through to the
		// statement as it is.
		Map param = new HashMap();
		param.put("superResourceId", superResourceId);
		return this.pageItemDao.queryForList("pageItem.getPageItems", param);
	}

	public PageItem getPageItem(String pageItemId) {
		if (ValidateUtil.isEmpty(pageItemId)) {
			return null;
		}

		Map param = new HashMap();
		param.put("pageItemId", pageItemId);
		return (PageItem) this.pageItemDao.queryForObject("pageItem.getPageItemByKey", param);
	}

	public void removePageItem(String pageItemId) {
		if (ValidateUtil.isEmpty(pageItemId)) {
			return;
		}

		Map param = new HashMap();
		// 删除页面控件的所有权限许可，包括权限、操作、委托。
		param.put("resourceId", pageItemId);
		param.put("operator", "9999999999");
		param.put("operateTime", getSysTimestamp());

		log.debug("删除页面控件的角色授权权限");
		this.roleGrantingDao.delete("roleGranting.deleteRoleGrantingByDTO", param);
		log.debug("删除页面控件的角色操作权限");
		this.roleOperationDao.delete("roleOperation.deleteRoleOperationByDTO", param);
		log.debug("删除页面控件的角色作用域授权权限");
		this.roleScopeGrantingDao.delete("roleScopeGranting.deleteRoleScopeGrantingByDTO", param);
		log.debug("删除页面控件的角色作用域操作权限");
		this.roleScopeOperationDao.delete("roleScopeOperation.deleteRoleScopeOperationByDTO", param);

		log.debug("删除页面控件的授权权限委派");
		this.consignedGrantingDao.delete("consignedGranting.deleteConsignedGrantingByDTO", param);
		log.debug("删除页面控件的操作权限委派");
		this.consignedOperationDao.delete("consignedOperation.deleteConsignedOperationByDTO", param);

		// 删除页面控件
		Map pageItemParam = new HashMap();
		pageItemParam.put("pageItemId", pageItemId);
		log.debug("删除页面控件");
		this.pageItemDao.delete("pageItem.deletePageItemByKey", pageItemParam);
	}

	public void updatePageItem(PageItem pageItem) {
		this.pageItemDao.update("pageItem.updatePageItemByDTO", pageItem.toMap());
	}

	public Page createPage(Page page) {
		// Pages get only an order default; there is no policy default, unlike menus and page
		// items.
		if (ValidateUtil.isEmpty(page.getOrderId())) {
			page.setOrderId(0);
		}
		// The page id is derived from its menu's id, so menuId must be set first.
		page.setPageId(resourceUidService.getUid(page.getMenuId()));
		this.pageDao.insert("page.insertPage", page);
		return page;
	}

	public List getAllPages() {
		return this.pageDao.queryForList("page.getPages", new HashMap(0));
	}

	public List getAllPages(String superResourceId) {
		Map param = new HashMap();
		param.put("superResourceId", superResourceId);
		return this.pageDao.queryForList("page.getPages", param);
	}

	public List getChildPageItems(String pageId) {
		if (ValidateUtil.isEmpty(pageId)) {
			return null;
		}

		Map param = new HashMap();
		param.put("pageId", pageId);
		return this.pageItemDao.queryForList("pageItem.getPageItems", param);
	}

	public Page getPage(String pageId) {
		if (ValidateUtil.isEmpty(pageId)) {
			return null;
		}

		Map param = new HashMap();
		param.put("pageId", pageId);
		return (Page) this.pageDao.queryForObject("page.getPageByKey", param);
	}

	public void removePage(String pageId) {
		if (ValidateUtil.isEmpty(pageId)) {
			return;
		}

		Map param = new HashMap();
		// 删除页面的下级控件的所有权限许可，包括权限、操作、委托。
		param.put("superResourceId", pageId);
		param.put("operator", "9999999999");
		param.put("operateTime", getSysTimestamp());

		log.debug("删除下级资源的角色授权权限");
		this.roleGrantingDao.delete("roleGranting.deleteRoleGrantingByDTO", param);
		log.debug("删除下级资源的角色操作权限");
		this.roleOperationDao.delete("roleOperation.deleteRoleOperationByDTO", param);
		log.debug("删除下级资源的角色作用域授权权限");
		this.roleScopeGrantingDao.delete("roleScopeGranting.deleteRoleScopeGrantingByDTO", param);
		log.debug("删除下级资源的角色作用域操作权限");
		this.roleScopeOperationDao.delete("roleScopeOperation.deleteRoleScopeOperationByDTO", param);

		log.debug("删除下级资源的授权权限委派");
		this.consignedGrantingDao.delete("consignedGranting.deleteConsignedGrantingByDTO", param);
		log.debug("删除下级资源的操作权限委派");
		this.consignedOperationDao.delete("consignedOperation.deleteConsignedOperationByDTO", param);

		// As in removeMenu, the parent key is dropped so the second pass matches only the page's
		// own rows.
		param.remove("superResourceId");
		param.put("resourceId", pageId);

		// 删除页面的所有权限许可，包括权限、操作、委托。
		log.debug("删除页面的角色授权权限");
		this.roleGrantingDao.delete("roleGranting.deleteRoleGrantingByDTO", param);
		log.debug("删除页面的角色操作权限");
		this.roleOperationDao.delete("roleOperation.deleteRoleOperationByDTO", param);
		log.debug("删除页面的角色作用域授权权限");
		this.roleScopeGrantingDao.delete("roleScopeGranting.deleteRoleScopeGrantingByDTO", param);
		log.debug("删除页面的角色作用域操作权限");
		this.roleScopeOperationDao.delete("roleScopeOperation.deleteRoleScopeOperationByDTO", param);

		log.debug("删除页面的授权权限委派");
		this.consignedGrantingDao.delete("consignedGranting.deleteConsignedGrantingByDTO", param);
		log.debug("删除页面的操作权限委派");
		this.consignedOperationDao.delete("consignedOperation.deleteConsignedOperationByDTO", param);

		// 首先删除下级页面控件
		Map pageParam = new HashMap();
		pageParam.put("pageId", pageId);
		log.debug("删除下级页面控件");
		this.pageItemDao.delete("pageItem.deletePageItemByDTO", pageParam);
		// 删除页面
		log.debug("删除页面");
		this.pageDao.delete("page.deletePageByKey", pageParam);
	}

	public void updatePage(Page page) {
		// As with the other update methods, the object's map form is sent without validation.
		this.pageDao.update("page.updatePageByDTO", page.toMap());
	}

	public List getSuperMenus(String menuId) {
		if (ValidateUtil.isEmpty(menuId)) {
			return null;
		}

		Map param = new HashMap();
		param.put("menuId", menuId);
		return this.menuDao.queryForList("menu.getSuperMenus", param);
	}

	/**
	 * Depth is computed from the id alone with no query: for example a 4-character id gives 4 / 2
	 * = 2, and a 5-character id also gives 2 because integer division truncates.
	 */
	public int getMenuLevel(String menuId) {
		if (ValidateUtil.isEmpty(menuId)) {
			// An empty or null id gives -1, which callers can tell apart from any real depth.
			return -1;
		} else {
			return menuId.length() / 2;
		}

	}

	/**
	 * Setters are the only way the DAOs get assigned; any method whose DAO was never set fails
	 * with a NullPointerException.
	 */
	public void setMenuDao(MenuDao menuDao) {
		this.menuDao = menuDao;
	}

	public void setPageDao(PageDao pageDao) {
		this.pageDao = pageDao;
	}

	public void setPageItemDao(PageItemDao pageItemDao) {
		this.pageItemDao = pageItemDao;
	}

	/**
	 * @param resourceUidService
	 *            The resourceUidService to set.
	 */
	public void setResourceUidService(LevelRuleUidService resourceUidService) {
		this.resourceUidService = resourceUidService;
	}

	/**
	 * @param consignedGrantingDao
	 *            The consignedGrantingDao to set.
	 */
	public void setConsignedGrantingDao(ConsignedGrantingDao consignedGrantingDao) {
		this.consignedGrantingDao = consignedGrantingDao;
	}

	/**
	 * @param consignedOperationDao
	 *            The consignedOperationDao to set.
	 */
	public void setConsignedOperationDao(ConsignedOperationDao consignedOperationDao) {
		this.consignedOperationDao = consignedOperationDao;
	}

	/**
	 * @param roleGrantingDao
	 *            The roleGrantingDao to set.
	 */
	public void setRoleGrantingDao(RoleGrantingDao roleGrantingDao) {
		this.roleGrantingDao = roleGrantingDao;
	}

	/**
	 * @param roleOperationDao
	 *            The roleOperationDao to set.
	 */
	public void setRoleOperationDao(RoleOperationDao roleOperationDao) {
		this.roleOperationDao = roleOperationDao;
	}

	/**
	 * @param roleScopeGrantingDao
	 *            The roleScopeGrantingDao to set.
	 */
	public void setRoleScopeGrantingDao(RoleScopeGrantingDao roleScopeGrantingDao) {
		this.roleScopeGrantingDao = roleScopeGrantingDao;
	}

	/**
	 * @param roleScopeOperationDao
	 *            The roleScopeOperationDao to set.
	 */
	public void setRoleScopeOperationDao(RoleScopeOperationDao roleScopeOperationDao) {
		this.roleScopeOperationDao = roleScopeOperationDao;
	}

}
