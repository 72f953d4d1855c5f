package com.pelronor.yhcip.app.security.service;

import com.pelronor.sysframework.service.Service;
import com.pelronor.yhcip.app.security.domain.AbstractManagedResource;
import com.pelronor.yhcip.app.security.domain.Menu;
import com.pelronor.yhcip.app.security.domain.Page;
import com.pelronor.yhcip.app.security.domain.PageItem;

import java.util.List;

/**
 * Going by the parent and child lookups, menus have child menus and pages, and pages have page
 * items.
 */
public interface ResourceService extends Service {

	public abstract AbstractManagedResource createResource(AbstractManagedResource resource);

	public abstract void updateResource(AbstractManagedResource resource);

	public abstract void removeResource(AbstractManagedResource resource);

	public abstract void removeResource(String resourceId);

	public abstract AbstractManagedResource getResource(String resourceId);

	/**
	 * 查询所有资源
	 */
	public abstract List getAllResources();

	/**
	 * 查询某资源下的所有资源
	 * @param superResourceId
	 */
	public abstract List getAllResources(String superResourceId);

	/**
	 * 查询parentResource下一级子资源
	 * @param parentResource
	 */
	public abstract List getChildResources(AbstractManagedResource parentResource);

	/**
	 * 查询parentResource下一级子资源
	 * @param resourceId
	 */
	public abstract List getChildResources(String resourceId);

	public abstract AbstractManagedResource getParentResource(AbstractManagedResource resource);

	public abstract AbstractManagedResource getParentResource(String resourceId);

	public abstract Menu createMenu(Menu menu);

	public abstract void updateMenu(Menu menu);

	public abstract void removeMenu(Menu menu);

	public abstract void removeMenu(String resourceId);

	public abstract Menu getMenu(String menuId);

	public abstract Menu getMenuByShortId(String shortCode);

	public List getAllMenus();

	public List getAllMenus(Menu parentMenu);

	public List getAllMenus(String parentMenuId);

	public List getChildMenus(Menu parentMenu);

	public List getChildMenus(String parentMenuId);

	public List getChildPages(Menu parentMenu);

	public List getChildPages(String parentMenuId);

	/**
	 * getParentMenu(Menu) and getParentMenu(Page) are chosen by the argument's declared type. The
	 * String form takes a menu id or a page id.
	 */
	public Menu getParentMenu(Menu menu);

	public PageItem createPageItem(PageItem pageItem);

	public void updatePageItem(PageItem pageItem);

	public void removePageItem(PageItem pageItem);

	public void removePageItem(String pageItemId);

	public PageItem getPageItem(String pageItemId);

	public List getAllPageItems();

	public List getAllPageItems(String pageId);

	public Page getParentPage(PageItem pageItem);

	public Page getParentPage(String pageItemId);

	public Page createPage(Page page);

	public void updatePage(Page page);

	public void removePage(Page page);

	public void removePage(String pageId);

	public Page getPage(String pageId);

	public List getAllPages();

	public List getAllPages(String menuId);

	public Menu getParentMenu(Page page);

	/**
	 * Takes a menu id or a page id: a menu id gives its parent menu, a page id its menu.
	 */
	public Menu getParentMenu(String resourceId);

	public Menu getParentMenuByMenuId(String menuId);

	public Menu getParentMenuByPageId(String pageId);

	public List getChildPageItems(Page page);

	public List getChildPageItems(String pageId);

	public List getSuperMenus(Menu menu);

	public List getSuperMenus(String menuId);

	/**
	 * Order matters: the candidate super resource comes first and the sub resource second. Swapping
	 * them asks the reverse question.
	 */
	public boolean isSuper(String superResourceId, String subResourceId);

	public boolean isSuper(AbstractManagedResource superResource, AbstractManagedResource subResource);

	public int getMenuLevel(Menu menu);

	public int getMenuLevel(String menuId);

	public void load();

	public void destroy();
}
