package my.Puzzles;

/**
 * A puzzle background entry. m_type: 1 drawable id in m_uri, 2 picture file path in m_uri (turned
 * by m_rotate), 3 ARGB colour in m_uri, 0 the "custom" entry of the list. m_logo is the list
 * thumbnail: a drawable id or a file path.
 */
public class ResInfo
{
	public String m_name;
	public Object m_uri;
	public Object m_logo;
	public int m_type;
	public int m_rotate = 0;

	public ResInfo(String name, Object uri, Object logo, int type)
	{
		m_name = name;
		m_uri = uri;
		m_logo = logo;
		m_type = type;
	}
}
