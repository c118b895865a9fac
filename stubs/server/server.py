#!/usr/bin/env python3
"""Stand-in for the company back-end (sales sync server) the app talks to.

A small working replacement for tests and local runs, not the real back-end. It serves only the
endpoints the app calls, seeded from seed.json beside this file and kept in memory: uploads change
what later downloads and searches return.

Usage: python3 server.py <port> [--apk-version V] [--seed FILE]
Plain http on 127.0.0.1. Every answer is HTTP 200; refusals are {"status":false,"message":...}.
It takes no licence decision: any request carrying licensekey is refused.
"""
import argparse
import json
import os
import secrets
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl


def parse_body(raw):
	"""The client's form-encoded key=value& pairs."""
	return dict(parse_qsl(raw, keep_blank_values=True))


def to_int(v):
	return int(float(v))


ORDER = {'IdOrder': str, 'idCustomer': str, 'idUsers': str, 'opendManager': str, 'idPaymentType': str,
         'type': to_int, 'status': to_int, 'createdAt': to_int, 'updatedAt': to_int, 'deliveryDate': to_int,
         'totalAmount': float, 'discountPer': float, 'nameCustomer': str, 'namePaymentType': str}
ITEM = {'IdOrderItem': str, 'idOrder': str, 'idProduct': str, 'quantity': float, 'price': float,
        'priceDef': float, 'nameProduct': str, 'createdAt': to_int, 'updatedAt': to_int}
CUSTOMER = {'IdCustomer': str, 'name': str, 'director': str, 'tax': str, 'description': str,
            'contractNumber': str, 'contractDate': to_int, 'bankName': str, 'bankNumber': str, 'legalName': str}


def norm(d, spec):
	"""Every key of spec, with a non-null value of its type (missing or "" gives the empty value)."""
	out = {}
	for k, t in spec.items():
		v = d.get(k)
		out[k] = t(v) if v is not None and v != '' else (0 if t is to_int else t())
	return out


def png(name):
	"""A tiny solid 8x8 PNG whose colour depends on the name."""
	h = zlib.crc32(name.encode())
	rgb = bytes((h >> s) & 255 for s in (16, 8, 0))

	def chunk(t, d):
		return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
	return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 8, 8, 8, 2, 0, 0, 0))
	        + chunk(b'IDAT', zlib.compress((b'\x00' + rgb * 8) * 8)) + chunk(b'IEND', b''))


class Refuse(Exception):
	def __init__(self, message, logout=False):
		self.body = {'status': False, 'message': message}
		if logout:
			self.body['action'] = 'logout'


class Store:
	def __init__(self, seed, apk_version):
		self.lock = threading.Lock()
		self.seed = seed
		self.apk_version = apk_version or seed['apk_version']
		self.managers = {m['IdUsers']: m for m in seed['managers']}
		self.ptypes = {p['IdPaymentType']: p['type'] for p in seed['paymentType']}
		self.products = {p['IdProduct']: p for p in seed['product']}
		self.customers = {c['IdCustomer']: c for c in seed['customer']}
		self.next_id = max([1000] + [int(i) for i in self.customers]) + 1
		self.android_ids = {}  # local (device) customer id -> server id
		self.tokens = {}  # access token -> manager id
		self.devices = {}  # MacAddress -> {'dirty': bool, 'manager': id}
		self.open = {}  # IdOrder -> open order (status 1) with items
		self.hist = {}  # IdOrder -> closed order (status 0) with items
		self.logs, self.gps, self.gcm = [], [], {}

	def device(self, mac):
		return self.devices.setdefault(mac, {'dirty': True, 'manager': None})

	def changed(self):
		for d in self.devices.values():
			d['dirty'] = True

	def put_customer(self, cid, c):
		rec = self.customers.get(cid) or {'lastOrderAmount': 0, 'lastOrderDate': 0, 'debtCash': 0,
		                                  'debtTransfer': 0, 'debtOther': 0}
		rec.update(norm(c, CUSTOMER), IdCustomer=cid)
		rec['phones'] = [{'number': str(x.get('number') or ''), 'type': to_int(x.get('type') or 1)}
		                 for x in c.get('phones') or []]
		rec['addresses'] = [{'address': str(x.get('address') or ''), 'type': to_int(x.get('type') or 1),
		                     'lat': float(x.get('lat') or 0), 'lng': float(x.get('lng') or 0)}
		                    for x in c.get('addresses') or []]
		# at most one discount per payment type (the client's unique() would throw)
		rec['discounts'] = list({str(x.get('idPaymentType')): {'idPaymentType': str(x.get('idPaymentType')),
		                         'value': float(x.get('value') or 0)} for x in c.get('discounts') or []}.values())
		self.customers[cid] = rec

	def customer_out(self, c):
		out = {k: c[k] for k in CUSTOMER}
		debt = [0.0, c['debtCash'], c['debtTransfer'], c['debtOther']]
		last = (c['lastOrderDate'], c['lastOrderAmount'])
		for o in self.hist.values():
			if o['idCustomer'] != c['IdCustomer']:
				continue
			b = self.ptypes.get(o['idPaymentType'], 3)
			debt[b] += -o['totalAmount'] if o['type'] in (2, 3) else o['totalAmount']
			if o['createdAt'] > last[0]:
				last = (o['createdAt'], o['totalAmount'])
		out.update(debtCash=debt[1], debtTransfer=debt[2], debtOther=debt[3], lastOrderDate=last[0],
		           lastOrderAmount=last[1])
		return out

	def sync_android(self, mid, with_orders):
		s, cs = self.seed, self.customers.values()
		js = {'paymentType': s['paymentType'], 'route': s['route'], 'routeCustomer': s['routeCustomer'],
		      'folder': s['folder'], 'folderToProduct': s['folderToProduct'],
		      'product': [dict({k: v for k, v in p.items() if k != 'images'}, managerId=mid) for p in s['product']],
		      'discounts': [dict(x, idCustomer=c['IdCustomer']) for c in cs for x in c['discounts']],
		      'address': [dict(x, idCustomer=c['IdCustomer']) for c in cs for x in c['addresses']],
		      'phones': [dict(x, idCustomer=c['IdCustomer']) for c in cs for x in c['phones']],
		      'customer': [self.customer_out(c) for c in cs],
		      'unit': s['unit'], 'settings': [s['settings']]}
		if with_orders:
			js['order'], js['orderItem'] = self.split(self.hist.values())
			js['opnedOrder'], js['opnedOrderItem'] = self.split(self.opened(mid))
		return js

	def opened(self, mid):
		return [o for o in self.open.values() if o['idUsers'] == mid]

	@staticmethod
	def split(orders):
		orders = list(orders)
		return [{k: o[k] for k in ORDER} for o in orders], [i for o in orders for i in o['items']]

	def search(self, p):
		lo, hi = to_int(p.get('DateFrom') or 0), to_int(p.get('DateTo') or 2 ** 62)
		key = 'deliveryDate' if p.get('DateIsDue') == 'true' else 'createdAt'
		typ, cust = to_int(p.get('OrderType') or 0), p.get('idCustomer')
		return [o for o in self.hist.values() if lo <= o[key] <= hi and (typ <= 0 or o['type'] == typ)
		        and (not cust or o['idCustomer'] == cust)]


S = None


def sended(p):
	return json.loads(p.get('SendedObject') or '[]')


def e_login(h, p, mid):
	m = next((m for m in S.managers.values()
	          if m['login'] == p.get('LoginForm[username]') and m['password'] == p.get('LoginForm[password]')), None)
	if m is None:
		raise Refuse('Wrong login or password')
	tok = '%s-%s' % (m['IdUsers'], secrets.token_hex(8))
	S.tokens[tok] = m['IdUsers']
	d = S.device(p.get('MacAddress', ''))
	d['manager'] = m['IdUsers']
	return dict(S.seed['company'], status=True, toupdate=d['dirty'], IdUsers=m['IdUsers'], name=m['name'],
	            access_token=tok)


def e_to_update(h, p, mid):
	d = S.device(p.get('MacAddress', ''))
	if p.get('updated') == '1':
		d['dirty'] = False
		return {'Result': True}
	return {'toupdate': d['dirty']}


def e_save_customer(h, p, mid):
	pairs = []
	for c in sended(p):
		old = str(c.get('IdCustomer'))
		new = S.android_ids.get(old)
		if new is None:
			new = S.android_ids[old] = str(S.next_id)
			S.next_id += 1
		S.put_customer(new, c)
		pairs.append({'idAndroid': old, 'idPhp': new})
	S.changed()
	return {'status': True, 'customers': pairs}


def e_edit_customer(h, p, mid):
	for c in sended(p):
		cid = str(c.get('IdCustomer'))
		cid = S.android_ids.get(cid, cid)
		if cid in S.customers:
			S.put_customer(cid, c)
	S.changed()
	return {'status': True}


def e_order(h, p, mid):
	for x in sended(p):
		o = norm(x, ORDER)
		o['idCustomer'] = S.android_ids.get(o['idCustomer'], o['idCustomer'])
		o['items'] = [dict(norm(i, ITEM), idOrder=o['IdOrder']) for i in x.get('items') or []]
		oid = o['IdOrder']
		if o['status'] == 0:
			S.hist[oid] = o
			S.open.pop(oid, None)
		elif o['status'] == 1:
			S.open[oid] = o
		elif o['status'] == 6:
			S.open.pop(oid, None)
	S.changed()
	return {'Result': True}


def e_append(name):
	def f(h, p, mid):
		getattr(S, name).extend(sended(p))
		return {'Result': True}
	return f


def e_gcm(h, p, mid):
	S.gcm[p.get('MacAddress', '')] = p.get('gcmRegisterId', '')
	return {'Result': True}


def e_group_customer(h, p, mid):
	g = {}
	for o in S.search(p):
		c = S.customers.get(o['idCustomer'])
		r = g.setdefault(o['idCustomer'], {'IdCustomer': o['idCustomer'], 'totalAmount': 0.0, 'lastOrderDate': 0,
		                                   'name': c['name'] if c else o['nameCustomer']})
		r['totalAmount'] += o['totalAmount']
		r['lastOrderDate'] = max(r['lastOrderDate'], o['createdAt'])
	return list(g.values())


def e_group_product(h, p, mid):
	g = {}
	for o in S.search(p):
		for i in o['items']:
			pr = S.products.get(i['idProduct'], {})
			r = g.setdefault(i['idProduct'], {'IdProduct': i['idProduct'], 'price': 0.0, 'quantity': 0.0,
			                                  'name': pr.get('name', i['nameProduct']), 'idUnit': pr.get('idUnit', '')})
			r['price'] += i['quantity'] * i['price']
			r['quantity'] += i['quantity']
	return list(g.values())


def e_product_image(h, p, mid):
	return ['%s/productImage/%s/%s' % (h.base(), pr['IdProduct'], f) for pr in S.seed['product'] for f in pr['images']]


# path -> (needs a manager from the token, handler)
API = {
	'/general/default/login': (False, e_login),
	'/mobile/defaultA/version_apk': (False, lambda h, p, mid: {'version_apk': S.apk_version}),
	'/mobile/default/defaultSettings': (False, lambda h, p, mid: S.seed['defaultSettings']),
	'/mobile/defaultA/toUpdate': (True, e_to_update),
	'/mobile/defaultA/syncAndroid': (True, lambda h, p, mid: S.sync_android(mid, p.get('withOrders') == 'true')),
	'/mobile/default/GetIconPath': (True, lambda h, p, mid: {'Result': h.base() + '/icons'}),
	'/mobile/default/productImage': (True, e_product_image),
	'/mobile/defaultA/editcustomer': (True, e_edit_customer),
	'/mobile/defaultA/savecustomer': (True, e_save_customer),
	'/mobile/defaultA/Order': (True, e_order),
	'/mobile/defaultA/openedOrder': (True, lambda h, p, mid: S.split(S.opened(mid))[0]),
	'/mobile/defaultA/openedOrder_item': (True, lambda h, p, mid: S.split(S.opened(mid))[1]),
	'/mobile/defaultA/Manager_Log': (True, e_append('logs')),
	'/mobile/defaultA/GpsLocation': (True, e_append('gps')),
	'/mobile/defaultA/GcmRegisterId': (True, e_gcm),
	'/mobile/defaultA/searchOrders': (True, lambda h, p, mid: S.split(S.search(p))[0]),
	'/mobile/defaultA/searchOrders_item': (True, lambda h, p, mid: S.hist[p['idOrder']]['items']
	                                       if p.get('idOrder') in S.hist else []),
	'/mobile/defaultA/searchOrdersGroupByIdCustomer': (True, e_group_customer),
	'/mobile/defaultA/searchOrdersGroupByIdProduct': (True, e_group_product),
}


class Handler(BaseHTTPRequestHandler):
	def base(self):
		return 'http://' + (self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)

	def send(self, body, ctype='application/json; charset=utf-8', pause=0):
		if not isinstance(body, bytes):
			body = json.dumps(body, ensure_ascii=False).encode('utf-8')
		self.log_request(200)
		head = 'HTTP/1.0 200 OK\r\nContent-Type: %s\r\nContent-Length: %d\r\nConnection: close\r\n\r\n'
		head = (head % (ctype, len(body))).encode('ascii')
		# with a pause the body follows the headers later, as from a server that streams it
		if pause:
			self.wfile.write(head)
			self.wfile.flush()
			time.sleep(pause)
			head = b''
		self.wfile.write(head + body)

	def do_GET(self):
		self.handle_any(b'')

	def do_POST(self):
		self.handle_any(self.rfile.read(int(self.headers.get('Content-Length') or 0)))

	def handle_any(self, raw):
		path = self.path.split('?')[0]
		if path.startswith('/icons/') or path.startswith('/productImage/'):
			return self.send(png(path), 'image/png')
		if path.startswith('/apk/'):
			# a placeholder package (an empty zip) for the current version only, streamed after its headers
			ok = path == '/apk/%s.apk' % S.apk_version
			return self.send(b'PK\x05\x06' + b'\x00' * 18 if ok else b'', 'application/vnd.android.package-archive', 0.5)
		p = parse_body(raw.decode('utf-8', 'replace'))
		try:
			if 'licensekey' in p:
				raise Refuse('licence key not accepted')
			if path not in API:
				raise Refuse('Not served here: ' + path)
			needs, fn = API[path]
			with S.lock:
				mid = None
				if needs:
					tok = p.get('ACCESS_TOKEN', '')
					# an empty token (no activity on the client) falls back to the device's last login
					mid = S.tokens.get(tok) if tok else S.device(p.get('MacAddress', ''))['manager']
					if mid is None:
						raise Refuse('Bad token', logout=True)
				body = fn(self, p, mid)
		except Refuse as r:
			body = r.body
		except Exception as e:
			body = {'status': False, 'message': 'Server error: %s' % e}
		self.send(body)


def main():
	ap = argparse.ArgumentParser(description='Stand-in for the sales sync back-end')
	ap.add_argument('port', type=int)
	ap.add_argument('--apk-version', help='version_apk to announce (default: seed apk_version)')
	ap.add_argument('--seed', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json'))
	a = ap.parse_args()
	global S
	with open(a.seed, encoding='utf-8') as f:
		S = Store(json.load(f), a.apk_version)
	srv = ThreadingHTTPServer(('127.0.0.1', a.port), Handler)
	print('stand-in server on http://127.0.0.1:%d (version_apk %s)' % (a.port, S.apk_version), flush=True)
	srv.serve_forever()


if __name__ == '__main__':
	main()
